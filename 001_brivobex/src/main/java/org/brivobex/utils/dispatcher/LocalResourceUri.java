/*
 * Loads a resource already on disk: no download or digest comparison happens, and the path after
 * the scheme goes straight to SimpleResourceContext.
 */
package org.brivobex.utils.dispatcher;

import java.io.IOException;

/**
 * 本地资源统一资源标识符对象 .
 */
public class LocalResourceUri extends ResourceUri {
    public LocalResourceUri(String resourceDigest, ResourceUrlContext urlContext) {
        super(resourceDigest, urlContext);
    }

    @Override
    public ResourceContext resolveResourceContext() throws IOException {
        return SimpleResourceContext.resolveResource(getResourceDigest() , getResourcePath()) ;
    }
}
