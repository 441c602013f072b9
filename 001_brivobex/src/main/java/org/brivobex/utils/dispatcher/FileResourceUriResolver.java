package org.brivobex.utils.dispatcher;

/**
 * 本地资源文件解析器 .
 * <b>协议 : {@value FileResourceUriResolver#protocol}</b>
 */
public class FileResourceUriResolver implements ResourceUriResolver {
    /**
     * Key under which ResourceUriResolverFactory registers this resolver. It matches URLs whose
     * text before the first ':' is exactly "file".
     */
    private static final String protocol = "file" ;
    /**
     * 获取协议名称 .
     *
     * @return 协议名称 .
     */
    @Override
    public String getProtocol() {
        return protocol ;
    }

    /**
     * 解析资源URI .
     *
     * @param resourceDigest 资源摘要 .
     * @param urlContext     资源路径上下文 .
     * @return 资源URI对象 .
     */
    @Override
    public ResourceUri resolveUri(String resourceDigest, ResourceUrlContext urlContext) {
        // No download and no digest check: the path after the scheme is loaded as it stands.
        return new LocalResourceUri(resourceDigest ,urlContext) ;
    }
}
