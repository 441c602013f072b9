/*
 * Thrown when several loaded classes match the requested entry type.
 */
package org.brivobex.utils.resource;

public class ResourceInvokerMultiException extends RuntimeException {
}
