/*
 * Gives the current time since the Unix epoch in seconds, milliseconds or nanoseconds.
 */
package org.brivobex.utils;

import java.time.Instant;

/**
 * Unix timestamps.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static long unixSec() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long unixMill() {
        return System.currentTimeMillis();
    }

    public static long unixNano() {
        Instant now = Instant.now();
        // Whole seconds scaled to nanoseconds, plus the nano part of the same Instant.
        return now.getEpochSecond() * 1_000_000_000L + now.getNano();
    }
}
