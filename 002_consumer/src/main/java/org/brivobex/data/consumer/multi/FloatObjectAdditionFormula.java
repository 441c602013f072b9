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
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.valueOf(((String) value).trim());
            } catch (NumberFormatException cause) {
                throw new DataObjectFormatException(cause);
            }
        }
        throw new DataObjectFormatException(value, Float.class);
    }
}
