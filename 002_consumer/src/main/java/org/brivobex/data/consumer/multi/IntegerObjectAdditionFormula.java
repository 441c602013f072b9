/*
 * Supplies the Integer case of DataObjectFormula: add sums two Integers, and valueOf converts
 * through convert with intValue and Integer string parsing.
 */
package org.brivobex.data.consumer.multi;

/**
 * Adds values as Integer; numbers are converted, strings are parsed.
 */
final class IntegerObjectAdditionFormula extends DataObjectFormula<Integer> {
    static final IntegerObjectAdditionFormula defaultFormula = new IntegerObjectAdditionFormula();

    private IntegerObjectAdditionFormula() {
    }

    @Override
    protected Integer add(Integer left, Integer right) {
        // Unboxed int addition wraps silently on overflow.
        return left + right;
    }

    @Override
    protected Integer valueOf(Object value) {
        return convert(value, Integer.class, Number::intValue, Integer::valueOf);
    }
}
