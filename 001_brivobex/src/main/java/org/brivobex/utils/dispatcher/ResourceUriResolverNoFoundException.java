package org.brivobex.utils.dispatcher;

/**
 * 资源解析器无法找到 .
 */
public class ResourceUriResolverNoFoundException extends RuntimeException {
}
