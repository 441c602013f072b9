/*
 * Thrown when no resolver is registered for a URL's scheme, or when no factory is given.
 */
package org.brivobex.utils.resource;

public class ResourceUriResolverNoFoundException extends RuntimeException {
}
