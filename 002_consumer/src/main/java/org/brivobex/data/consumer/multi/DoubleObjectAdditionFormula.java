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
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException cause) {
                throw new DataObjectFormatException(cause);
            }
        }
        throw new DataObjectFormatException(value, Double.class);
    }
}
