/*
 * POST request that writes an optional byte body. getResponse(url, bytes) stores the body, and the
 * write happens in resolvePostConnect, which HttpRequest runs after connect and before it reads
 * the response stream.
 */
package org.brivobex.utils.http;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Objects;

public final class HttpPost extends HttpRequest {
    /**
     * Kept between calls, so a later getResponse(url) without bytes sends the last stored body
     * again.
     */
    private byte[] customData;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.post;
    }

    public HttpResponse getResponse(String url, byte[] customDataBuffer) {
        setCustomData(customDataBuffer);
        return super.getResponse(url);
    }

    @Override
    protected void resolvePostConnect(HttpURLConnection connection) throws Exception {
        super.resolvePostConnect(connection);
        OutputStream os = null;
        try {
            os = connection.getOutputStream();
            // With no body set, the output stream is still opened, flushed and closed, sending an
            // empty body; getOutputStream needs doOutput, which is on by default.
            if (Objects.nonNull(customData)) {
                os.write(customData);
            }
            os.flush();
        } finally {
            if (Objects.nonNull(os)) {
                os.close();
            }
        }
    }

    public HttpPost setCustomData(byte[] buffer) {
        this.customData = buffer;
        return this;
    }
}
