package org.brivobex.utils;

import java.lang.reflect.Array;

/**
 * Array helpers.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * A copy of the array, typed as componentType[], so callers can't change the original.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] copyFrom(T[] source, Class<T> componentType) {
        // A shallow copy: the array is new but its elements are shared. A null source throws
        // NullPointerException.
        T[] copy = (T[]) Array.newInstance(componentType, source.length);
        System.arraycopy(source, 0, copy, 0, source.length);
        return copy;
    }
}
