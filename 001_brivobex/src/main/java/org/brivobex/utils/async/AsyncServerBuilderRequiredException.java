/*
 * Thrown by AsyncDispatcherServer.start when it is given a null builder.
 */
package org.brivobex.utils.async;

public class AsyncServerBuilderRequiredException extends RuntimeException {
}
