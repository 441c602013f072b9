/*
 * Folds a set of raw values into one typed result. Each non-null value is converted by valueOf and
 * combined with the running result by add; subclasses supply both operations, and convert gives
 * them a shared number-or-text conversion.
 */
package org.brivobex.data.consumer.multi;

import java.util.Objects;
import java.util.function.Function;

abstract class DataObjectFormula<T> {
    /**
     * 计算指定对象集合。
     * @param collection
     * @return
     */
    T compute(Object... collection) {
        // The first non-null value seeds the result, so add never receives a null; if there are no
        // values, or all are null, null is returned.
        T result = null;
        for (Object o : collection) {
            if (Objects.isNull(o)) {
                continue;
            }

            T value = valueOf(o);
            if (Objects.isNull(result)) {
                result = value;
            } else {
                result = add(result, value);
            }
        }

        return result;
    }

    protected abstract T add(T left, T right);
    protected abstract T valueOf(Object value);

    /**
     * A number is converted, a text parsed; anything else is a format error.
     */
    static <T> T convert(Object value, Class<T> type, Function<Number, T> fromNumber, Function<String, T> fromText) {
        if (value instanceof Number) {
            return fromNumber.apply((Number) value);
        }
        if (value instanceof String) {
            try {
                // Surrounding spaces are trimmed before parsing, so " 12 " parses like "12"; a
                // parse failure becomes a DataObjectFormatException.
                return fromText.apply(((String) value).trim());
            } catch (NumberFormatException cause) {
                throw new DataObjectFormatException(cause);
            }
        }
        throw new DataObjectFormatException(value, type);
    }
}
