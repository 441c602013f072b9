/*
 * Marker that NonBlockingAsyncServer queues to end one consumer loop; next recognises it by type.
 */
package org.brivobex.utils.async;

final class NonBlockingAsyncServerShutdownSignal implements NonBlockingObject {
    private static final String defaultObjectKey = "nonBlockingAsyncServerShutdownSignal";

    @Override
    public String objectKey() {
        return defaultObjectKey;
    }
}
