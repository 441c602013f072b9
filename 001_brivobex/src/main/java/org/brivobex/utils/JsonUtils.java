/*
 * Converts objects to JSON text and back through fastjson's static JSON methods and their default
 * features.
 */
package org.brivobex.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to and from objects.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String toString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
