package org.brivobex.utils.dispatcher;

import org.brivobex.utils.ObjectUtils;

/**
 * 资源统一资源标识符对象 .
 * 统一资源标识符用于自述资源信息以及资源的加载方式 .
 */
public abstract class ResourceUri {
    private String resourceDigest ;
    private ResourceUrlContext urlContext ;

    protected ResourceUri(String resourceDigest, ResourceUrlContext urlContext) {
        this.resourceDigest = resourceDigest ;
        this.urlContext = urlContext ;
    }

    /**
     * 获取摘要信息 .
     * @return 摘要信息 .
     */
    public String getResourceDigest() {
        return resourceDigest ;
    }

    /**
     * 获取资源 URL 路径 .
     * @return 资源 URL 路径 .
     */
    public String getResourceUrl() {
        return urlContext.getResourceUrl() ;
    }

    /**
     * 获取资源 URL 协议类型 .
     * @return 协议类型 .
     */
    public String getResourceUrlSchema() {
        return urlContext.getResourceUrlSchema() ;
    }

    /**
     * 获取资源路径 .
     * @return 资源路径 .
     */
    public String getResourcePath() {
        return urlContext.getResourcePath() ;
    }

    /**
     * 获取资源文件名称 .
     * @return 资源文件名称 .
     */
    public String getResourceName() {
        return urlContext.getResourceName() ;
    }

    /**
     * 获取资源文件类型 .
     * @return 资源文件类型 .
     */
    public String getResourceType() {
        return urlContext.getResourceType() ;
    }

    @Override
    public String toString() {
        return urlContext.toString() ;
    }

    /**
     * Each subclass decides whether loading involves download and digest check.
     */
    public abstract ResourceContext resolveResourceContext() throws Exception ;

    /**
     * 解析资源URL 以及 相关资源信息 .
     * @param resourceDigest 资源摘要 .
     * @param resourceUrl 资源URL .
     * @param factory 资源解析器工厂对象 .
     * @return 资源URI对象 .
     * @throws ResourceUrlFormatException 资源URL 格式错误 .
     * @throws ResourceUriResolverNoFoundException 资源解析器不存在 .
     */
    static ResourceUri resolveUri(String resourceDigest ,String resourceUrl ,ResourceUriResolverFactory factory)
            throws ResourceUrlFormatException, ResourceUriResolverNoFoundException {
        // A missing factory is reported the same way as an unknown protocol.
        if(ObjectUtils.isNull(factory)) {
            throw new ResourceUriResolverNoFoundException() ;
        }
        // A URL without ':' has a null schema, so getResolver throws IllegalArgumentException, not
        // ResourceUriResolverNoFoundException. Schemes are matched case-sensitively: "HTTP:" does
        // not find "http".
        ResourceUrlContext urlContext = ResourceUrlContext.resolveContext(resourceUrl) ;
        ResourceUriResolver resolver = factory.getResolver(urlContext.getResourceUrlSchema()) ;
        return resolver.resolveUri(resourceDigest ,urlContext) ;
    }
}
