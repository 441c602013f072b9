package org.brivobex.utils.dispatcher;

/**
 * 资源路径格式错误 .
 */
public class ResourceUrlFormatException extends RuntimeException {
}
