/*
 * Fixed values for the Connection request header; HttpOptions picks keep-alive or close from its
 * keepAlive flag.
 */
package org.brivobex.utils.http;

import org.brivobex.utils.ArrayUtils;

final class HttpConnection {

    public final static String headName = "Connection";

    /**
     * The private constructor allows no instances beyond these two.
     */
    public final static HttpConnection keepAlive = new HttpConnection("keep-alive");
    public final static HttpConnection close = new HttpConnection("close");
    private final static HttpConnection[] allValues = {
            keepAlive,
            close
    };

    private final String value;

    private HttpConnection(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static HttpConnection[] values() {
        return ArrayUtils.copyFrom(allValues, HttpConnection.class);
    }

    @Override
    public String toString() {
        return value;
    }

}
