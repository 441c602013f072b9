/*
 * Supplies the Float case of DataObjectFormula: add sums two Floats, and valueOf converts through
 * convert with Number widening and Float string parsing.
 */
package org.brivobex.data.consumer.multi;

/**
 * Adds values as Float; numbers are converted, strings are parsed.
 */
final class FloatObjectAdditionFormula extends DataObjectFormula<Float> {
    static final FloatObjectAdditionFormula defaultFormula = new FloatObjectAdditionFormula();

    private FloatObjectAdditionFormula() {
    }

    @Override
    protected Float add(Float left, Float right) {
        return left + right;
    }

    @Override
    protected Float valueOf(Object value) {
        return convert(value, Float.class, Number::floatValue, Float::valueOf);
    }
}
