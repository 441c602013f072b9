package org.brivobex.utils.async;

/**
 * Unchecked exception with no message or fields; nothing in this package throws it.
 */
public class AsyncDispatcherPendingException extends RuntimeException {
}
