/*
 * Thrown when no loaded class matches the requested entry type.
 */
package org.brivobex.utils.resource;

public class ResourceInvokerNotFoundException extends RuntimeException {
}
