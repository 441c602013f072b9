/*
 * Resolver for the "http" scheme that hands each parsed URL to an HttpResourceUri, which downloads
 * and digest-checks the resource when it is resolved.
 */
package org.brivobex.utils.resource;

public class HttpResourceUriSolver implements ResourceUriResolver {
    private static final String protocol = "http";

    @Override
    public String getProtocol() {
        return HttpResourceUriSolver.protocol;
    }

    @Override
    public ResourceUri resolveUri(String resourceDigest, ResourceUrlContext urlContext) {
        return new HttpResourceUri(resourceDigest,urlContext);
    }
}
