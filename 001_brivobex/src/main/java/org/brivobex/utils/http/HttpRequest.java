/*
 * Base for one HTTP request bound to a client and a URL. getResponse only records the URL and
 * wraps the request in an HttpResponse; nothing is sent until the response asks the client for a
 * stream, which calls getInputStream here. That method opens a new HttpURLConnection, applies the
 * method and the option headers and settings, runs the hooks around connect, and returns the input
 * stream. The current connection and stream are kept in fields so close and getResponseCharset can
 * reach them, and each getInputStream call closes the earlier pair first.
 */
package org.brivobex.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;

public abstract class HttpRequest {

    private static final String propertyValuesDelimiter = ",";
    private static final int httpStatusCodeOk = HttpURLConnection.HTTP_OK;
    /**
     * Case-insensitive; captures the value after charset= up to a quote, semicolon or whitespace,
     * so text/html; charset="GBK" gives GBK.
     */
    private static final Pattern charsetPattern = Pattern.compile("(?i)charset=\"?([^\";\\s]+)");

    private HttpClient client;
    private String url;
    private InputStream inputStream;
    private HttpURLConnection httpURLConnection;

    /**
     * Set by HttpClient right after the factory builds the request; without it getResponse throws
     * NullPointerException.
     */
    final void setClient(HttpClient client) {
        this.client = client;
    }

    public final HttpResponse getResponse(String url) {
        // Rejects null, empty and whitespace-only URLs; malformed text fails only later, when
        // getInputStream builds the URL.
        if (StringUtils.isNullOrEmpty(url) || StringUtils.isNullOrWhitespace(url)) {
            throw new IllegalArgumentException("url is required .");
        }
        this.url = url;
        return client.getResponse(this);
    }

    final InputStream getInputStream(HttpOptions options) throws Exception {
        // Releases the stream and connection of an earlier call before they are replaced.
        close();
        HttpURLConnection conn = resolveHttpConnection(options);
        // Method and headers are set before connect because HttpURLConnection rejects them once
        // connected.
        resolveHttpMethod(conn);
        resolveHttpOptions(conn, options);
        resolvePreConnect(conn);
        conn.connect();
        // Runs after connect but before the input is read, because HttpURLConnection refuses
        // request output once the response has been read.
        resolvePostConnect(conn);
        // For status codes of 400 and above, HttpURLConnection throws IOException here instead of
        // returning a stream.
        inputStream = conn.getInputStream();
        return inputStream;
    }

    final String getResponseCharset() {
        // Needs a connection from an earlier getInputStream call, or it throws
        // NullPointerException; a missing header becomes the text "null", which does not match.
        Matcher m = charsetPattern.matcher(String.valueOf(this.httpURLConnection.getContentType()));
        String charset = m.find() ? m.group(1) : null;
        // Falls back to utf-8 when the Content-Type header names no charset.
        if (ObjectUtils.isNull(charset)) {
            charset = HttpOptions.defaultCharset;
        }
        return charset;
    }

    protected void resolvePreConnect(HttpURLConnection connection) throws Exception {

    }

    protected void resolvePostConnect(HttpURLConnection connection) throws Exception {

    }

    /**
     * Custom properties are set first, so a property named Connection or Content-Type is
     * overwritten by the keep-alive and content type settings.
     */
    private void resolveHttpOptions(HttpURLConnection connection, HttpOptions options) {
        resolveHttpHeaders(connection, options);
        resolveKeepAlive(connection, options);
        resolveContentType(connection, options);
        connection.setConnectTimeout(options.getConnectTimeOut());
        connection.setReadTimeout(options.getReadTimeOut());
        connection.setAllowUserInteraction(options.isAllowUserInteraction());
        connection.setDefaultUseCaches(options.isDefaultUseCaches());
        connection.setDoInput(options.isDoInput());
        connection.setDoOutput(options.isDoOutput());
        connection.setIfModifiedSince(options.getIfModifiedSince());
        connection.setUseCaches(options.isUseCaches());
        connection.setDefaultUseCaches(options.isDefaultUseCaches());
        connection.setAllowUserInteraction(options.isAllowUserInteraction());
    }

    private void resolveKeepAlive(HttpURLConnection connection, HttpOptions options) {
        connection.setRequestProperty(HttpConnection.headName, options.getHttpConnection());
    }

    private void resolveContentType(HttpURLConnection connection, HttpOptions options) {
        connection.setRequestProperty(HttpContentType.headName, options.getContentType());
    }

    private void resolveHttpHeaders(HttpURLConnection connection, HttpOptions options) {
        options.getProperties()
                .forEach((name, values) ->
                        connection.setRequestProperty(name, resolvePropertyValues(values)));
    }

    /**
     * Joins with commas, so ["gzip", "br"] becomes "gzip,br" and an empty list becomes an empty
     * string.
     */
    private String resolvePropertyValues(List<String> values) {
        String[] array = values.stream().toArray(String[]::new);
        return String.join(propertyValuesDelimiter, array);
    }

    private void resolveHttpMethod(HttpURLConnection connection) throws ProtocolException {
        HttpMethod method = getMethod();
        connection.setRequestMethod(method.getMethod());
    }

    /**
     * Opens without connecting; a non-HTTP URL such as a file: URL fails the cast with
     * ClassCastException, and bad text throws MalformedURLException.
     */
    private HttpURLConnection resolveHttpConnection(HttpOptions options) throws IOException {
        URL url = new URL(this.url);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        return httpURLConnection;
    }

    /**
     * Closes the stream before disconnecting; each step catches and prints its own failure, so
     * disconnect still runs if closing the stream fails.
     */
    void close() {
        resolveCloseInputStream();
        resolveDisconnect();
    }

    private void resolveCloseInputStream() {
        try {
            if (ObjectUtils.isNotNull(this.inputStream)) {
                this.inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resolveDisconnect() {
        try {
            if (ObjectUtils.isNotNull(this.httpURLConnection)) {
                this.httpURLConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned method's text is what resolveHttpMethod sends.
     */
    public abstract HttpMethod getMethod();
}
