package org.brivobex.utils.dispatcher;

import org.brivobex.utils.ObjectUtils;

/**
 * <p>
 *     资源加载器对象类型 .
 * </p>
 * <p>
 *     该类型使用代理设计模式 ,</br>
 *     实际加载资源操作由资源解析器链进行处理 .
 * </p>
 */
public final class ResourceLoader {
    private ResourceResolver resourceResolver ;

    private ResourceLoader(ResourceResolver resourceResolver) {
        this.resourceResolver = resourceResolver ;
    }

    /**
     * <p>
     *     加载资源 .
     * </p>
     * <p>
     *     优先查询已加载入内存的资源 ,</br>
     *     之后采取从传入的URL资源路径加载资源 .
     * </p>
     * @param resourceUrl 资源 URL 路径 .
     * @param resourceDigest 资源摘要信息 .
     * @return 资源上下文对象 .
     */
    public ResourceContext load(String resourceUrl , String resourceDigest) throws Exception {
        // The digest alone decides a cache hit. On a hit the URL is not looked at, even if it
        // differs. A null or empty digest throws IllegalArgumentException from ResourceManager.
        ResourceContext context = resolveLoadedResources(resourceDigest) ;
        if(ObjectUtils.isNotNull(context)) {
            return context ;
        }
        // The context built here is not stored in ResourceManager, so the cache holds only what
        // putContext was given.
        return resourceResolver.resolveUri(resourceDigest ,resourceUrl).resolveResourceContext() ;
    }

    /**
     * 从系统中已经加载的资源中解析 .
     * @param resourceDigest 资源摘要信息 .
     * @return 资源上下文对象 .
     */
    private ResourceContext resolveLoadedResources(String resourceDigest) {
        return ResourceManager.getManager().getContext(resourceDigest) ;
    }

    /**
     * 获取资源加载器对象 .
     * @param uriResolvers 指定的URL资源解析器 .
     * @return 资源加载器 .
     */
    public static ResourceLoader newInstance(ResourceUriResolver... uriResolvers) {
        // Null resolvers are skipped. Two resolvers with the same protocol make Collectors.toMap
        // throw IllegalStateException.
        ResourceResolver resolver = ResourceResolver.getResolver(uriResolvers) ;
        return new ResourceLoader(resolver) ;
    }
}
