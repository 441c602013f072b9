package org.brivobex.utils.dispatcher;

/**
 * 资源解析器对象 .
 *
 * <p>
 *     该对象使用 门面(Facade) 设计模式 .
 * </p>
 *
 * @see ResourceUriResolverFactory
 */
final class ResourceResolver {
    private ResourceUriResolverFactory uriResolverFactory ;

    private ResourceResolver(ResourceUriResolverFactory uriResolverFactory) {
        this.uriResolverFactory = uriResolverFactory ;
    }

    /**
     * 资源URL 解析 .
     * @param resourceDigest 资源摘要信息 .
     * @param resourceUrl 资源URL .
     * @return 资源URI对象 .
     */
    public ResourceUri resolveUri(String resourceDigest ,String resourceUrl) {
        // The URL is parsed again on every call. Nothing is cached here.
        return ResourceUri.resolveUri(resourceDigest ,resourceUrl ,uriResolverFactory) ;
    }

    /**
     * 获取默认资源解析器 .
     * @param uriResolvers 资源URL 解析器链 .
     * @return 资源解析器对象 .
     */
    public static ResourceResolver getResolver(ResourceUriResolver[] uriResolvers) {
        // An empty array yields a factory with no protocols, so every resolveUri throws
        // ResourceUriResolverNoFoundException.
        ResourceUriResolverFactory factory = ResourceUriResolverFactory.newInstance(uriResolvers) ;
        return new ResourceResolver(factory) ;
    }
}
