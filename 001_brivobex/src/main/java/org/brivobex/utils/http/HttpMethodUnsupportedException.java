/*
 * Unchecked exception without a message, raised for a method name or request type that cannot be
 * handled.
 */
package org.brivobex.utils.http;

public class HttpMethodUnsupportedException extends RuntimeException {
}
