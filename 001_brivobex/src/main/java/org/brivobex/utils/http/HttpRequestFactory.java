/*
 * Maps method names to request classes and builds a new instance on each call by reflection,
 * through the public no-argument constructor. Only GET, POST and DELETE are registered; any other
 * method, or null, raises HttpMethodUnsupportedException.
 */
package org.brivobex.utils.http;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.brivobex.utils.ObjectUtils;

final class HttpRequestFactory {
    /**
     * Keys are the upper-case method text, the same text HttpMethod.getMethod returns.
     */
    private static final Map<String, Class> httpRequestDefinitions = new HashMap<>();

    //region [ 静态构造器 ]
    static {
        httpRequestDefinitions.put(HttpMethod.get.getMethod(), HttpGet.class);
        httpRequestDefinitions.put(HttpMethod.post.getMethod(), HttpPost.class);
        httpRequestDefinitions.put(HttpMethod.delete.getMethod(), HttpDelete.class);
    }
    //endregion

    public static HttpRequest getRequest(HttpMethod httpMethod) throws HttpMethodUnsupportedException {
        if (ObjectUtils.isNull(httpMethod)) {
            throw new HttpMethodUnsupportedException();
        }
        String methodName = httpMethod.getMethod();
        if (httpRequestDefinitions.containsKey(methodName)) {
            try {
                Class requestClass = httpRequestDefinitions.get(methodName);
                return resolveHttpRequest(requestClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new HttpMethodUnsupportedException();
    }

    private static HttpRequest resolveHttpRequest(Class requestClass)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Constructor constructor = requestClass.getConstructor();
        return (HttpRequest) constructor.newInstance();
    }
}
