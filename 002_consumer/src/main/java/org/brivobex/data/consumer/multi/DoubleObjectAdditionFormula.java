/*
 * Supplies the Double case of DataObjectFormula: add sums two Doubles, and valueOf converts a raw
 * value through convert with Number widening and Double string parsing.
 */
package org.brivobex.data.consumer.multi;

/**
 * Adds values as Double; numbers are converted, strings are parsed.
 */
final class DoubleObjectAdditionFormula extends DataObjectFormula<Double> {
    static final DoubleObjectAdditionFormula defaultFormula = new DoubleObjectAdditionFormula();

    private DoubleObjectAdditionFormula() {
    }

    @Override
    protected Double add(Double left, Double right) {
        return left + right;
    }

    @Override
    protected Double valueOf(Object value) {
        return convert(value, Double.class, Number::doubleValue, Double::valueOf);
    }
}
