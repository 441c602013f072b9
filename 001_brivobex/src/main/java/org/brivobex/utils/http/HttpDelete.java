/*
 * DELETE request; all behavior comes from HttpRequest.
 */
package org.brivobex.utils.http;

public final class HttpDelete extends HttpRequest {
    @Override
    public HttpMethod getMethod() {
        return HttpMethod.delete;
    }
}
