/*
 * Mutable settings for one HttpClient, set through chained setters and read by HttpRequest when it
 * configures each HttpURLConnection. A new instance starts from defaults: JSON content type,
 * utf-8, keep-alive, 15-second connect and 45-second read timeouts, input and output enabled,
 * caching off and no extra headers. The get, post and delete methods create requests from the
 * owning client, which passes these options again each time a response stream is opened, so a
 * change made after building a request still applies when that request is later read.
 */
package org.brivobex.utils.http;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.brivobex.utils.StringUtils;

public final class HttpOptions {

    private final static String contentTypeDelimiter = ";";

    public final static String defaultCharset = "utf-8";
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection expects.
     */
    public final static int defaultConnectTimeOut = 15000;
    public final static int defaultReadTimeOut = 45000;

    private final HttpClient client;

    /**
     * Extra request headers, name to values; the values are joined with commas when sent.
     */
    private Map<String, List<String>> properties;
    private HttpContentType contentType;
    private String charset;
    private boolean keepAlive;
    private int connectTimeOut;
    private int readTimeOut;
    private boolean allowUserInteraction;
    private boolean doInput;
    private boolean doOutput;
    /**
     * Zero leaves out the If-Modified-Since header.
     */
    private long ifModifiedSince;
    private boolean useCaches;
    private boolean defaultUseCaches;
    private int chunkedsize;

    /**
     * Package-private: options are created only together with the client that owns them.
     */
    HttpOptions(HttpClient client) {
        this.client = client;
        initDefault();
    }

    private void initDefault() {
        this.contentType = HttpContentType.xJson;
        this.charset = defaultCharset;
        this.keepAlive = true;
        this.connectTimeOut = defaultConnectTimeOut;
        this.readTimeOut = defaultReadTimeOut;
        this.allowUserInteraction = false;
        this.doInput = true;
        this.doOutput = true;
        this.ifModifiedSince = 0;
        this.useCaches = false;
        this.defaultUseCaches = false;
        this.properties = new HashMap<>();
        this.chunkedsize = -1;
    }

    /**
     * Setters do no checks; a null content type fails later with NullPointerException in
     * getContentType.
     */
    public HttpOptions setContentType(HttpContentType contentType) {
        this.contentType = contentType;
        return this;
    }

    public HttpOptions setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public HttpOptions setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * Zero means no timeout in HttpURLConnection, and a negative value throws
     * IllegalArgumentException only when a request applies it.
     */
    public HttpOptions setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
        return this;
    }

    public HttpOptions setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public HttpOptions setAllowUserInteraction(boolean allowUserInteraction) {
        this.allowUserInteraction = allowUserInteraction;
        return this;
    }

    public HttpOptions setDoInput(boolean doInput) {
        this.doInput = doInput;
        return this;
    }

    public HttpOptions setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
        return this;
    }

    public HttpOptions setIfModifiedSince(long ifModifiedSince) {
        this.ifModifiedSince = ifModifiedSince;
        return this;
    }

    public HttpOptions setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
        return this;
    }

    public HttpOptions setChunkedSize(int chunkedsize) {
        this.chunkedsize = chunkedsize;
        return this;
    }

    public HttpOptions setDefaultUseCaches(boolean defaultUseCaches) {
        this.defaultUseCaches = defaultUseCaches;
        return this;
    }

    /**
     * Replaces any earlier values for the same name rather than appending. Values are filtered
     * before the name is checked, and blank ones are dropped, so setProperty("Accept", "", " ")
     * stores an empty list that is later sent as an empty header value.
     */
    public HttpOptions setProperty(String propertyName, String... values) {
        List<String> vs = resolvePropertyValues(values);
        if (StringUtils.isNullOrEmpty(propertyName)) {
            throw new IllegalArgumentException("property name is required .");
        }
        this.properties.put(propertyName, vs);
        return this;
    }

    private List<String> resolvePropertyValues(String[] values) {
        // Keeps only values that are neither empty nor whitespace-only, in their given order.
        return Arrays.stream(values)
                .filter(x -> StringUtils.isNotNullOrEmpty(x) && StringUtils.isNotNullOrWhitespace(x))
                .collect(Collectors.toList());
    }

    /**
     * Returns the map itself, so changes made through it alter the headers of later requests.
     */
    public Map<String, List<String>> getProperties() {
        return properties;
    }

    public String getHttpConnection() {
        if (this.keepAlive) {
            return HttpConnection.keepAlive.getValue();
        }
        return HttpConnection.close.getValue();
    }

    /**
     * Joins type and charset, for example "application/json;charset=utf-8".
     */
    public String getContentType() {
        // Always adds the charset parameter with no space after the semicolon, so form type with
        // charset "gbk" gives "application/x-www-form-urlencoded;charset=gbk".
        String[] parts = {
                this.contentType.getContent(),
                "charset=" + this.charset
        };
        return String.join(contentTypeDelimiter, parts);
    }

    public String getCharset() {
        return charset;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public boolean isAllowUserInteraction() {
        return allowUserInteraction;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public long getIfModifiedSince() {
        return ifModifiedSince;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public boolean isDefaultUseCaches() {
        return defaultUseCaches;
    }

    public int getChunkedsize() {
        return chunkedsize;
    }

    /**
     * Each call makes a new request bound to the owning client; methods other than GET, POST and
     * DELETE throw HttpMethodUnsupportedException.
     */
    public HttpRequest getRequest(HttpMethod httpMethod) {
        return this.client.getRequest(httpMethod);
    }

    public HttpGet get() {
        // The cast holds because the factory maps GET to HttpGet; post and delete rely on the same
        // mapping.
        return (HttpGet) getRequest(HttpMethod.get);
    }

    public HttpPost post() {
        return (HttpPost) getRequest(HttpMethod.post);
    }

    public HttpDelete delete() {
        return (HttpDelete) getRequest(HttpMethod.delete);
    }
}
