/*
 * Abstract handle on one resource that pairs the expected digest with the parsed URL, whose parts
 * the getters expose. Subclasses decide how resolveResourceContext yields a loaded context. The
 * static resolveUri is the dispatcher: it parses the URL, looks up a resolver by scheme, and lets
 * that resolver build the concrete subclass.
 */
package org.brivobex.utils.resource;

import org.brivobex.utils.ObjectUtils;

public abstract class ResourceUri {

    private String resourceDigest;
    private ResourceUrlContext urlContext;

    protected ResourceUri(String resourceDigest,ResourceUrlContext urlContext){
        this.resourceDigest = resourceDigest;
        this.urlContext = urlContext;
    }

    public String getResourceDigest(){
        return resourceDigest;
    }

    public String getResourceUrl(){
        return urlContext.getResourceUrl();
    }

    public String getResourceUrlSchema(){
        return urlContext.getResourceUrlSchema();
    }

    public String getResourcePath(){
        return urlContext.getResourcePath();
    }

    public String getResourceName(){
        return urlContext.getResourceName();
    }

    public String getResourceType(){
        return urlContext.getResourceType();
    }

    @Override
    public String toString(){
        return urlContext.toString();
    }


    public abstract ResourceContext resolveResourceContext() throws Exception;

    static ResourceUri resolveUri(String resourceDigest, String resourceUrl,ResourceUriResolverFactory factory) throws ResourceUrlFormatException, ResourceUriResolverNoFoundException {

        // A null factory is reported as a missing resolver rather than as a NullPointerException.
        if (ObjectUtils.isNull(factory)){
            throw new ResourceUriResolverNoFoundException();
        }

        ResourceUrlContext c = ResourceUrlContext.resolveContext(resourceUrl);
        // A URL without ':' has a null scheme, which getResolver rejects with
        // IllegalArgumentException; an unregistered scheme throws
        // ResourceUriResolverNoFoundException.
        ResourceUriResolver r = factory.getResolver(c.getResourceUrlSchema());
        return r.resolveUri(resourceDigest,c);
    }

}
