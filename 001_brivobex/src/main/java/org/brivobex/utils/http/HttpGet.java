/*
 * GET request; all behavior comes from HttpRequest.
 */
package org.brivobex.utils.http;

public final class HttpGet extends HttpRequest {
    @Override
    public HttpMethod getMethod() {
        return HttpMethod.get;
    }
}
