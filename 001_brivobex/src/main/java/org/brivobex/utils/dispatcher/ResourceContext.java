package org.brivobex.utils.dispatcher;

import org.brivobex.utils.ObjectUtils;

/**
 * 资源上下文接口对象 .
 * 该接口对象用于对资源接口进行定义 .
 *
 * @see ResourceManager
 */
public interface ResourceContext {
    /**
     * 获取接口摘要 .
     * @return 接口摘要 .
     */
    String getDigest() ;

    /**
     * 解析调用对象 .
     * @param entryClass 指定调用类型 .
     * @return 调用类型 .
     */
    Class<?> resolveInvoker(Class<?> entryClass) ;

    /**
     * 解析资源调用 .
     * @param invocationResolver 调用解析器 .
     * @return 资源调用对象 .
     */
    default ResourceInvocation resolveInvocation(ResourceInvocationResolver invocationResolver) {
        // A null resolver is rejected before this context is handed to it.
        if(ObjectUtils.isNull(invocationResolver)) {
            throw new IllegalArgumentException("resource invocation resolver must be not null .") ;
        }
        return invocationResolver.resolveInvocation(this) ;
    }
}
