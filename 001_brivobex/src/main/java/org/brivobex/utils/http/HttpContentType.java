/*
 * Content-Type header values as a closed set of constants, plus forContent for any other media
 * type; HttpOptions holds one and adds the charset when the header is built.
 */
package org.brivobex.utils.http;

import org.brivobex.utils.ArrayUtils;
import org.brivobex.utils.StringUtils;

public final class HttpContentType {
    public final static String headName = "Content-Type";

    public final static HttpContentType xJavaSerializedObject = new HttpContentType("application/x-java-serialized-object");
    public final static HttpContentType xWwwFormUrlEncoded = new HttpContentType("application/x-www-form-urlencoded");
    public final static HttpContentType xJson = new HttpContentType("application/json");
    public final static HttpContentType multipartFormData = new HttpContentType("multipart/form-data");
    public final static HttpContentType xDownload = new HttpContentType("application/x-download");

    /**
     * values() lists only these four constants; xDownload is reachable only through its own field.
     */
    private final static HttpContentType[] allValues = {
            xJson,
            xJavaSerializedObject,
            xWwwFormUrlEncoded,
            multipartFormData
    };

    private final String content;

    private HttpContentType(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    @Override
    public String toString() {
        return this.content;
    }

    public static HttpContentType[] values() {
        return ArrayUtils.copyFrom(allValues, HttpContentType.class);
    }

    /**
     * Creates a new instance on each call and the class has no equals override, so
     * forContent("application/json") is a different object from xJson; compare getContent() text
     * instead.
     */
    public static HttpContentType forContent(String content) {
        // Null or empty text is an argument error; the text is not checked for a valid media type.
        if (StringUtils.isNullOrEmpty(content)) {
            throw new IllegalArgumentException("content must be not null .");
        }
        return new HttpContentType(content);
    }
}
