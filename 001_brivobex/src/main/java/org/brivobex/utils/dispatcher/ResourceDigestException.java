package org.brivobex.utils.dispatcher;

/**
 * 调用摘要无效 .
 */
public class ResourceDigestException extends RuntimeException {
}
