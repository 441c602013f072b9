package org.brivobex.utils.dispatcher;

/**
 * 资源调用解析器 .
 */
public interface ResourceInvocationResolver {
    /**
     * 获取资源调用对象 .
     * @param resourceContext 资源上下文对象 .
     * @return 资源调用对象 .
     */
    ResourceInvocation resolveInvocation(ResourceContext resourceContext) ;
}
