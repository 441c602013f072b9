package org.brivobex.utils;

/**
 * Null checks used across the projects.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Gives the same results as Objects.isNull and Objects.nonNull.
     */
    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }
}
