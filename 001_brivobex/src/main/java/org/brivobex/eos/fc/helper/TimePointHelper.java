/*
 * Turns a Date into whole seconds since the epoch, dropping milliseconds by integer division, so
 * 1999 ms gives 1.
 */
package org.brivobex.eos.fc.helper;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimePointHelper {
    private static final Logger log = LoggerFactory.getLogger(TimePointHelper.class);

    public static long convertDateToTimepointSeconds(Date date) {
        return date.getTime() / 1000;
    }
}
