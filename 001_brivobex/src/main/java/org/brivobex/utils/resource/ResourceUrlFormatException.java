/*
 * Declared as the URL-format failure type by resolveContext and ResourceUri.resolveUri.
 */
package org.brivobex.utils.resource;

public class ResourceUrlFormatException extends RuntimeException {
}
