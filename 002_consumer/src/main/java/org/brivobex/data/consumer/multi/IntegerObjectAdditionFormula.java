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
        return left + right;
    }

    @Override
    protected Integer valueOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException cause) {
                throw new DataObjectFormatException(cause);
            }
        }
        throw new DataObjectFormatException(value, Integer.class);
    }
}
