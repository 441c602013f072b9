package org.brivobex.utils.dispatcher;

/**
 * 调用Class对象不存在 .
 */
public class ResourceInvokerNotFoundException extends RuntimeException {
}
