/*
 * Indexes URI resolvers by the protocol each one reports, so ResourceUri can pick one by the
 * scheme parsed from a URL. Lookup is an exact, case-sensitive match on the map key.
 */
package org.brivobex.utils.dispatcher;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;

/**
 * <p>资源解析器工厂对象 ,主要用于维护协议标识符对应的URI解析器 .</p>
 *
 * <p>
 *     该对象在生成过程中会排除空 URI 解析器对象 .
 * </p>
 *
 * @see ResourceUriResolver
 * @see ResourceUri
 */
final class ResourceUriResolverFactory {
    private Map<String,ResourceUriResolver> resolvers ;

    private ResourceUriResolverFactory(Map<String,ResourceUriResolver> resolvers) {
        this.resolvers = resolvers ;
    }

    /**
     * 获取资源解析器 .
     * @param protocol 协议类型 .
     * @return 资源解析器 .
     */
    public ResourceUriResolver getResolver(String protocol)
        throws ResourceUriResolverNoFoundException {
        if(StringUtils.isNullOrEmpty(protocol)) {
            throw new IllegalArgumentException("protocol must be not null .") ;
        }
        if(resolvers.containsKey(protocol)) {
            return resolvers.get(protocol) ;
        }
        // An unknown scheme throws ResourceUriResolverNoFoundException. A null or empty scheme,
        // such as from a URL with no colon, throws IllegalArgumentException before the lookup.
        throw new ResourceUriResolverNoFoundException() ;
    }

    /**
     * 获取资源解析器工厂对象 .
     * @param resolvers URI 解析器数组 .
     * @return 资源解析器工厂对象 .
     */
    public static ResourceUriResolverFactory newInstance(ResourceUriResolver[] resolvers) {
        // Null entries are dropped. Two resolvers that report the same protocol make
        // Collectors.toMap throw IllegalStateException.
        Map<String,ResourceUriResolver> resolverMap = Arrays.stream(resolvers)
                .filter(ObjectUtils::isNotNull)
                .collect(Collectors.toMap(ResourceUriResolver::getProtocol ,s->s)) ;
        return new ResourceUriResolverFactory(resolverMap) ;
    }
}
