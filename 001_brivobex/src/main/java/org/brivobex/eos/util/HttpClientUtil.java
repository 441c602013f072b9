/*
 * Sends HTTP requests through one shared OkHttp client and returns each reply body as a string.
 * Callers build an HttpUrl with url(), optionally a RequestBody with the body helpers, then call
 * doHttp or doMultipartHttp. The doGet, doPost and doPut shortcuts send no headers and use
 * FAIL_FUNCTION_DEFAULT. Map values become query, form or multipart parameters through two helpers
 * that turn non-string values into strings with String.valueOf. Failures go to a failure function,
 * and its result is returned: an IO error, a missing body or a non-2xx status.
 */
package org.brivobex.eos.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.eos.exception.EosException;

public class HttpClientUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpClientUtil.class);

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_PUT = "PUT";

    /**
     * Every call shares this client, and setHttpClient can replace it. It connects within 20
     * seconds and reads for up to one minute, and it neither stores nor sends cookies, so no
     * session carries over between calls.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.MINUTES)
            .cookieJar(CookieJar.NO_COOKIES)
            .build();

    /**
     * A node's reply is JSON with an "error" object; when the call itself failed (e set), the IO
     * message, e.g. "Failed to connect to ...", is the exception's message, and so is the text of a
     * reply without such an object, e.g. a proxy's error page. It never returns normally.
     */
    public static final BiFunction<String, Exception, String> FAIL_FUNCTION_DEFAULT = (response, e) -> {
        log.error("调用服务失败. 错误信息:{}, 异常:{}", response, e);
        // Only a JSON-object body with no exception is searched for an "error" member. For
        // example, {"error":{"what":"bad"}} gives the message "bad" with a null code and name.
        JSONObject error = e == null && JSON.isValidObject(response) ? JSON.parseObject(response, Feature.IgnoreNotMatch).getJSONObject("error") : null;
        // An empty object stands in when there is no error member, so the getters below return
        // null code, name and details instead of failing.
        JSONObject jsonObject = error == null ? new JSONObject() : error;
        String code = jsonObject.getString("code");
        String name = jsonObject.getString("name");
        String message = error != null ? jsonObject.getString("what") : response;
        List<Object> details = jsonObject.getJSONArray("details");
        // Only the IO path has a cause to chain; status errors and missing bodies arrive with a
        // null exception.
        if (e == null) {
            throw new EosException(code, name, message, details);
        } else {
            throw new EosException(e, code, name, message, details);
        }
    };

    /**
     * Turns every value into a string array so a key can repeat. A String becomes a one-element
     * array and a String[] is used as it is. Anything else, null included, is logged and becomes
     * String.valueOf(v): 5 becomes "5" and null becomes "null".
     */
    private static Map<String, String[]> map2QueryMap(Map<String, ?> normalMap) {
        Map<String, String[]> resultMap = Maps.newHashMapWithExpectedSize(normalMap.size());
        normalMap.forEach((k, v) -> {
            if (v instanceof String) {
                resultMap.put(k, new String[]{(String) v});
            } else if (v instanceof String[]) {
                resultMap.put(k, (String[]) v);
            } else {
                log.warn("构建参数数据时相应的值并不是字符串.v:{}", v);
                String selfV = String.valueOf(v);
                resultMap.put(k, new String[]{selfV});
            }
        });

        return resultMap;
    }

    /**
     * Works like map2QueryMap, but a single File value stays a one-element Object array so
     * multipartBoby can send it as a file part.
     */
    private static Map<String, Object[]> map2FormdataQueryMap(Map<String, ?> normalMap) {
        Map<String, Object[]> resultMap = Maps.newHashMapWithExpectedSize(normalMap.size());
        normalMap.forEach((k, v) -> {
            if (v instanceof String) {
                resultMap.put(k, new String[]{(String) v});
            } else if (v instanceof String[]) {
                resultMap.put(k, (String[]) v);
            } else if (v instanceof File) {
                resultMap.put(k, new Object[]{v});
            } else {
                log.warn("构建参数数据时相应的值并不是字符串 也不是文件.v:{}", v);
                String selfV = String.valueOf(v);
                resultMap.put(k, new String[]{selfV});
            }
        });

        return resultMap;
    }


    /**
     * Parses the URL without adding query parameters, because the empty map makes the overload
     * return the parsed URL as it is.
     */
    public static HttpUrl url(String url) {
        return url(url, ImmutableMap.of());
    }

    public static HttpUrl url(String url, Map<String, ?> paramMap) {
        // HttpUrl.parse returns null for text it cannot read, including a scheme other than http
        // or https; that case becomes an IllegalArgumentException here.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("不符合要求格式的url信息." + url);
        }

        if (paramMap == null || paramMap.size() == 0) {
            return httpUrl;
        }

        HttpUrl.Builder builder = httpUrl.newBuilder();
        Map<String, String[]> strMap = map2QueryMap(paramMap);
        // Each array element adds its own parameter, so {"id": ["1","2"]} yields ?id=1&id=2, and
        // addQueryParameter percent-encodes names and values.
        strMap.forEach((k, vv) -> Stream.of(vv).forEach(v -> builder.addQueryParameter(k, v)));
        return builder.build();
    }


    /**
     * Form-encodes the map in the given charset, and array values repeat the field just as they
     * repeat query parameters.
     */
    public static RequestBody body(Map<String, Object> formMap, Charset charset) {
        FormBody.Builder builder = new FormBody.Builder(charset);
        Map<String, String[]> strMap = map2QueryMap(formMap);
        strMap.forEach((k, vv) -> Stream.of(vv).forEach(v -> builder.add(k, v)));
        return builder.build();
    }

    /**
     * Builds a multipart/form-data body in which strings become plain fields and files become
     * parts named after the file, typed application/octet-stream.
     */
    public static RequestBody multipartBoby(Map<String, Object> multipartMap) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        Map<String, Object[]> fileMap = map2FormdataQueryMap(multipartMap);

        builder.setType(MultipartBody.FORM);
        MediaType mediaType = MediaType.parse("application/octet-stream");

        fileMap.forEach((k, vv) -> Stream.of(vv).forEach(v -> {
            // Any element that is not a String can only be a File, which is why the cast in the
            // else branch holds.
            if (v instanceof String) {
                builder.addFormDataPart(k, v.toString());
            } else {
                builder.addFormDataPart(k, ((File) v).getName(),
                        RequestBody.create(mediaType, ((File) v)));
            }
        }));

        return builder.build();
    }

    public static RequestBody body(String json, Charset charset) {
        // The charset name goes into the content type, and OkHttp encodes the string with the
        // charset named there.
        return RequestBody.create(MediaType.parse("application/json; charset=" + charset.name()), json);
    }

    public static RequestBody body(String content, MediaType type) {
        return RequestBody.create(type, content);
    }

    /**
     * Accepts a ready RequestBody, a JSON string or a form map. Null means no body, which OkHttp's
     * method() accepts for GET but rejects for POST and PUT.
     */
    private static RequestBody object2body(Object bodyObj, Charset charset) {
        if (bodyObj == null) {
            return null;
        }

        if (bodyObj instanceof RequestBody) {
            return (RequestBody) bodyObj;
        } else if (bodyObj instanceof String) {
            return body((String) bodyObj, charset);
        } else if (bodyObj instanceof Map) {
            // The cast is unchecked: only the values are converted, by map2QueryMap, and the keys
            // are used as strings.
            return body((Map<String, Object>) bodyObj, charset);
        } else {
            throw new IllegalArgumentException("不受支持的参数主体类型."
                    + bodyObj.getClass());
        }

    }

    /**
     * 执行http 逻辑
     */
    public static String doHttp(HttpUrl httpUrl, Map<String, String> headerMap, Charset charset,
                                String method, Object body,
                                BiFunction<String, Exception, String> failFun) {
        RequestBody requestBody = object2body(body, charset);
        Request.Builder builder = new Request.Builder()
                .url(httpUrl)
                .method(method, requestBody);

        // header() replaces any earlier value of the same name, and headerMap must not be null
        // because forEach is called on it directly.
        headerMap.forEach(builder::header);

        Request request = builder.build();
        // Try-with-resources closes the response and frees its connection, so the body has to be
        // read inside this block.
        try (Response response = httpClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {

                return failFun.apply("没有响应数据", null);
            }

            // Decodes with the reply's charset (UTF-8 when it names none), not the charset
            // argument, which applies only to the request body.
            String resp = responseBody.string();
            log.info("http client url resp:{}", resp);
            // A status outside 200-299 passes the already-read body to the failure function. For
            // example, a 500 reply that carries an error object becomes an EosException with that
            // object's code and message under the default.
            if (!response.isSuccessful()) {
                // 异常响应
                return failFun.apply(resp, null);
            }

            return resp;
        } catch (IOException e) {
            // Connection and read failures, timeouts included, pass both the exception's message
            // and the exception itself.
            return failFun.apply(e.getMessage(), e);
        }
    }

    /**
     * Uploads one byte array as a part named sourceFile, typed as an Excel file, in a
     * multipart/mixed body. It always uses POST and sends no headers, and unlike doHttp it does
     * not log the reply.
     */
    public static String doMultipartHttp(HttpUrl httpUrl,
                                         String fileName, byte[] content,
                                         BiFunction<String, Exception, String> failFun) {

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.MIXED)
                .addFormDataPart("sourceFile",
                        fileName,
                        RequestBody.create(MediaType.parse("application/vnd.ms-excel"),
                                content))
                .build();

        Request.Builder builder = new Request.Builder()
                .url(httpUrl)
                .method(METHOD_POST, requestBody);

        Request request = builder.build();
        try (Response response = httpClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {

                return failFun.apply("没有响应数据", null);
            }

            String resp = responseBody.string();
            if (!response.isSuccessful()) {
                // 异常响应
                return failFun.apply(resp, null);
            }

            return resp;
        } catch (IOException e) {
            return failFun.apply(e.getMessage(), e);
        }
    }

    /**
     * These shortcuts use UTF-8, no headers and the default failure function, so each returns the
     * body of a 2xx reply or throws EosException.
     */
    public static String doGet(String url) {
        return doHttp(url(url), ImmutableMap.of(),
                Charsets.UTF_8, METHOD_GET, null, FAIL_FUNCTION_DEFAULT);
    }

    public static String doPost(String url, RequestBody requestBody) {
        return doHttp(url(url), ImmutableMap.of(),
                Charsets.UTF_8, METHOD_POST, requestBody, FAIL_FUNCTION_DEFAULT);
    }

    public static String doPut(String url, RequestBody requestBody) {
        return doHttp(url(url), ImmutableMap.of(),
                Charsets.UTF_8, METHOD_PUT, requestBody, FAIL_FUNCTION_DEFAULT);
    }


    /**
     * Swaps the shared client used by every later call, for example to set other timeouts.
     */
    public static void setHttpClient(OkHttpClient httpClient) {
        HttpClientUtil.httpClient = httpClient;
    }

}
