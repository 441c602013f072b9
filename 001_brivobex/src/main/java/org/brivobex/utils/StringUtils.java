/*
 * Null-tolerant checks for empty and blank strings; each negated form is the exact complement of
 * its positive one.
 */
package org.brivobex.utils;

/**
 * String checks used across the projects.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    public static boolean isNullOrWhitespace(String value) {
        // trim removes chars up to U+0020, so "\t \n" counts as whitespace.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotNullOrWhitespace(String value) {
        return !isNullOrWhitespace(value);
    }
}
