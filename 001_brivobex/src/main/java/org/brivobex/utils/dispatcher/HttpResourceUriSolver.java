/*
 * Maps the "http" scheme to HttpResourceUri. ResourceUriResolverFactory keys this resolver by
 * getProtocol, and resolveUri wraps the digest and the parsed URL for download.
 */
package org.brivobex.utils.dispatcher;

/**
 * 远程资源解析器 .
 * <b>协议 : {@value HttpResourceUriSolver#protocol}</b>
 */
public class HttpResourceUriSolver implements ResourceUriResolver {

    private static final String protocol = "http" ;

    @Override
    public String getProtocol() {
        return protocol ;
    }

    @Override
    public ResourceUri resolveUri(String resourceDigest, ResourceUrlContext urlContext) {
        return new HttpResourceUri(resourceDigest , urlContext);
    }
}
