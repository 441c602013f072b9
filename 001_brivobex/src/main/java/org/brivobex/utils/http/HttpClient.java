/*
 * Entry point of the HTTP helpers: getConfig makes a new client with default options, and those
 * options create requests that point back to that client. The client wraps a request in an
 * HttpResponse and, when the response is read, opens the connection using its stored options, so
 * options, requests and responses all share one client.
 */
package org.brivobex.utils.http;

import java.io.InputStream;

import org.brivobex.utils.ObjectUtils;

public final class HttpClient {

    private HttpOptions options;

    private HttpClient() {

    }

    private HttpOptions initDefaultOptions() {
        // Creates the options only once per client; getConfig calls this on a fresh client, so
        // each getConfig call yields new defaults.
        if (ObjectUtils.isNull(options)) {
            options = new HttpOptions(this);
        }
        return options;
    }

    HttpRequest getRequest(HttpMethod httpMethod) {
        HttpRequest request = HttpRequestFactory.getRequest(httpMethod);
        request.setClient(this);
        return request;
    }

    HttpResponse getResponse(HttpRequest request) {
        return new HttpResponse(this, request);
    }

    InputStream getInputStream(HttpRequest request) throws Exception {
        return request.getInputStream(this.options);
    }

    public static HttpOptions getConfig() {
        HttpClient client = new HttpClient();
        return client.initDefaultOptions();
    }
}
