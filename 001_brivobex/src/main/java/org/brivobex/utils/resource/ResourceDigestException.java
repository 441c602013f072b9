/*
 * Thrown when a downloaded file's hash differs from the expected digest.
 */
package org.brivobex.utils.resource;

public class ResourceDigestException extends RuntimeException {
}
