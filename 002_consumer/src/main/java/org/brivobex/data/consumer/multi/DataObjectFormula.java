package org.brivobex.data.consumer.multi;

import java.util.Objects;

/**
 * Folds inputs left to right with add, seeding with the first non-null value. Null inputs are
 * skipped; all-null or empty input returns null.
 */
abstract class DataObjectFormula<T> {
    /**
     * 计算指定对象集合。
     * @param collection
     * @return
     */
    T compute(Object... collection) {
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
}
