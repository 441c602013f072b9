package org.brivobex.utils.dispatcher;

/**
 * 调用对象冲突 .
 */
public class ResourceInvokerMultiException extends RuntimeException {
}
