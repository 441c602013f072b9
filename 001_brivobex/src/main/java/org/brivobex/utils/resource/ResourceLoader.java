/*
 * Public entry point, built only through newInstance, that keeps a resolver for the given schemes
 * and caches contexts in the shared ResourceManager by digest.
 */
package org.brivobex.utils.resource;

public final class ResourceLoader {

    private ResourceResolver resourceResolver;

    private ResourceLoader(ResourceResolver resourceResolver){
        this.resourceResolver = resourceResolver;
    }

    public ResourceContext load(String resourceUrl,String resourceDigest) throws Exception {
        ResourceManager m = ResourceManager.getManager();
        // The URL is parsed and fetched only inside this lambda, i.e. on a cache miss. A later
        // load with a cached digest returns the earlier context even if its URL differs.
        return m.getContext(resourceDigest,()->resourceResolver.resolveUri(resourceDigest,resourceUrl).resolveResourceContext());
    }

    public static ResourceLoader newInstance(ResourceUriResolver... uriResolvers){
        ResourceResolver r = ResourceResolver.getResolver(uriResolvers);
        return new ResourceLoader(r);
    }
}
