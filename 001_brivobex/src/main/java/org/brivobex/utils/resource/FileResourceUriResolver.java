/*
 * Resolver for the "file" scheme that wraps each parsed URL in a LocalResourceUri, so classes load
 * straight from the local path with nothing downloaded.
 */
package org.brivobex.utils.resource;

public class FileResourceUriResolver implements ResourceUriResolver {
    private static final String protocol = "file";

    @Override
    public String getProtocol() {
        return FileResourceUriResolver.protocol;
    }

    @Override
    public ResourceUri resolveUri(String resourceDigest, ResourceUrlContext urlContext) {
        return new LocalResourceUri(resourceDigest,urlContext);
    }
}
