/*
 * Resource URI for local files: resolving it loads classes from the URL's path part, e.g.
 * "/libs/a.jar" for "file:/libs/a.jar", without hashing the file.
 */
package org.brivobex.utils.resource;

import java.io.IOException;

public class LocalResourceUri extends ResourceUri {

    public LocalResourceUri(String resourceDigest, ResourceUrlContext urlContext) {
        super(resourceDigest, urlContext);
    }

    @Override
    public ResourceContext resolveResourceContext() throws IOException {
        return SimpleResourceContext.resolveResource(getResourceDigest(),getResourcePath());
    }
}
