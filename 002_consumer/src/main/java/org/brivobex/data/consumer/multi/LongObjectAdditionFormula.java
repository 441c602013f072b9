/*
 * Supplies the Long case of DataObjectFormula: add sums two Longs, and valueOf converts through
 * convert with longValue and Long string parsing.
 */
package org.brivobex.data.consumer.multi;

/**
 * Adds values as Long; numbers are converted, strings are parsed.
 */
final class LongObjectAdditionFormula extends DataObjectFormula<Long> {
    static final LongObjectAdditionFormula defaultFormula = new LongObjectAdditionFormula();

    private LongObjectAdditionFormula() {
    }

    @Override
    protected Long add(Long left, Long right) {
        return left + right;
    }

    @Override
    protected Long valueOf(Object value) {
        return convert(value, Long.class, Number::longValue, Long::valueOf);
    }
}
