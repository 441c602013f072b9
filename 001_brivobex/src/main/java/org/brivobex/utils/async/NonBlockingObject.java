/*
 * Work item whose null or empty key skips the same-key overlap check.
 */
package org.brivobex.utils.async;

public interface NonBlockingObject {

    default String objectKey() {
        return null;
    }

}
