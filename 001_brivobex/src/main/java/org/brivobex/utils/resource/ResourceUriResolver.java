package org.brivobex.utils.resource;

/**
 * Strategy for one URL scheme: it names its protocol and builds the matching ResourceUri.
 */
public interface ResourceUriResolver {
    String getProtocol();
    ResourceUri resolveUri(String resourceDigest, ResourceUrlContext urlContext);
}
