/*
 * Lookup table from scheme string to resolver, built once from an array. Keys are each resolver's
 * getProtocol value and lookup is exact and case-sensitive, so scheme "HTTP" does not find the
 * "http" resolver.
 */
package org.brivobex.utils.resource;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;

final class ResourceUriResolverFactory {

    private Map<String,ResourceUriResolver> resolvers;

    private ResourceUriResolverFactory(Map<String,ResourceUriResolver> resolvers){
        this.resolvers = resolvers;
    }

    public ResourceUriResolver getResolver(String protocol) throws ResourceUriResolverNoFoundException {

        if (StringUtils.isNullOrEmpty(protocol)){
            throw new IllegalArgumentException("protocol must be not null .");
        }

        if (resolvers.containsKey(protocol)){
            return resolvers.get(protocol);
        }

        throw new ResourceUriResolverNoFoundException();
    }

    public static ResourceUriResolverFactory newInstance(ResourceUriResolver[] resolvers){

        // Null entries are dropped, and an empty array gives a map where every lookup throws. Two
        // resolvers reporting the same protocol make toMap throw IllegalStateException.
        Map<String,ResourceUriResolver> m = Arrays.stream(resolvers).filter(ObjectUtils::isNotNull)
                .collect(Collectors.toMap(ResourceUriResolver::getProtocol, s -> s));

        return new ResourceUriResolverFactory(m);
    }
}
