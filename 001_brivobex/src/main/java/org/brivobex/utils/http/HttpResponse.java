/*
 * Lazy view of a request's result: read and getContent open a new connection through the client
 * each time and pull the whole body into memory. close releases the connection and stream held by
 * the request.
 */
package org.brivobex.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Objects;

public final class HttpResponse {
    private final static int readCacheSize = 1024;
    private final HttpClient client;
    private final HttpRequest request;

    HttpResponse(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Each call sends the request again, since the request rebuilds its connection.
     */
    public InputStream getInputStream() throws Exception {
        return this.client.getInputStream(this.request);
    }

    public byte[] read() throws Exception {
        int size = readCacheSize;
        int offset = 0;
        int len = 0;
        byte[] buf = new byte[readCacheSize];
        InputStream stream = this.getInputStream();
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            // Offset stays 0, so each read fills buf from the start with up to 1024 bytes and only
            // len bytes are copied; a read returning 0 just loops.
            while (-1 != (len = stream.read(buf, offset, size))) {
                os.write(buf, 0, len);
            }
            // The request keeps the input stream; closing this response releases it along with the
            // connection.
            return os.toByteArray();
        } finally {
            if (Objects.nonNull(os)) {
                os.close();
            }
        }
    }

    public String getContent() throws Exception {
        // Decodes using the charset of the response Content-Type, or utf-8 when none is given.
        return new String(this.read(), this.request.getResponseCharset());
    }

    public void close() {
        this.request.close();
    }
}
