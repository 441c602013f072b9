/*
 * HTTP request methods as a fixed set of constants with a private constructor, plus a
 * case-insensitive lookup by name. Each HttpRequest subclass returns one of these, and
 * HttpRequestFactory keys its request classes by their upper-case text.
 */
package org.brivobex.utils.http;

import java.util.Arrays;
import java.util.Optional;

import org.brivobex.utils.ArrayUtils;
import org.brivobex.utils.StringUtils;

public final class HttpMethod {
    public final static HttpMethod post = new HttpMethod("POST");
    public final static HttpMethod get = new HttpMethod("GET");
    public final static HttpMethod put = new HttpMethod("PUT");
    public final static HttpMethod delete = new HttpMethod("DELETE");
    public final static HttpMethod head = new HttpMethod("HEAD");
    public final static HttpMethod options = new HttpMethod("OPTIONS");
    public final static HttpMethod trace = new HttpMethod("TRACE");
    public final static HttpMethod connect = new HttpMethod("CONNECT");

    private final static HttpMethod[] allValues = {
            post,
            get,
            put,
            delete,
            head,
            options,
            trace,
            connect
    };

    private final String method;

    private HttpMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return method;
    }

    public static HttpMethod[] values() {
        return ArrayUtils.copyFrom(allValues, HttpMethod.class);
    }

    /**
     * Upper-cases the input, so "post" and "Post" both resolve to the post constant.
     */
    public static HttpMethod forName(String methodName) throws HttpMethodUnsupportedException {
        // Null or empty input is an argument error, separate from an unknown name.
        if (StringUtils.isNullOrEmpty(methodName)) {
            throw new IllegalArgumentException("method must be not null .");
        }
        String name = methodName.toUpperCase();
        Optional<HttpMethod> opt = Arrays.stream(allValues)
                .filter(x -> x.getMethod().equals(name))
                .findFirst();
        // No match, for example "PATCH", throws instead of returning null, so a returned value is
        // always one of the eight constants.
        if (opt.equals(Optional.empty())) {
            throw new HttpMethodUnsupportedException();
        }
        return opt.get();
    }
}
