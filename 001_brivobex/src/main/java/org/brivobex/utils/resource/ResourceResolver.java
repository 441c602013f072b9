/*
 * Package-internal adapter around a scheme-to-resolver factory: resolveUri parses the URL and
 * dispatches to the resolver registered for its scheme through ResourceUri.resolveUri.
 */
package org.brivobex.utils.resource;

final class ResourceResolver {

    private ResourceUriResolverFactory uriResolverFactory;

    private ResourceResolver(ResourceUriResolverFactory uriResolverFactory){
        this.uriResolverFactory = uriResolverFactory;
    }

    public ResourceUri resolveUri(String resourceDigest,String resourceUrl){
        return ResourceUri.resolveUri(resourceDigest,resourceUrl,uriResolverFactory);
    }

    public static ResourceResolver getResolver(ResourceUriResolver[] uriResolvers){
        ResourceUriResolverFactory factory = ResourceUriResolverFactory.newInstance(uriResolvers);
        return new ResourceResolver(factory);
    }

}
