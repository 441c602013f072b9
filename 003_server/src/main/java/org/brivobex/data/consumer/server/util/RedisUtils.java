/*
 * Wraps Spring's StringRedisTemplate for string reads, multi-reads, writes, deletes and
 * key-pattern lookups, with JsonUtils turning values into and out of JSON for the typed overloads.
 * Typed reads go through the string reads and skip blank values; typed writes serialize to a
 * string and delegate to the string overloads. Every write first deletes any existing key and then
 * sets the new value, optionally with an expiry in milliseconds.
 */
package org.brivobex.data.consumer.server.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.brivobex.utils.JsonUtils;
import org.brivobex.utils.StringUtils;

@Component
public class RedisUtils {
    private final static List<String> emptyValues = new ArrayList<>(0);
    private final static Set<String> emptyKeys = new HashSet<>(0);

    private final StringRedisTemplate redisTemplate;

    @Autowired
    public RedisUtils(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public String getKey(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    @SuppressWarnings(value = "unchecked")
    public <T> T getKey(String key, Class<T> clazz) throws Exception {
        String s = getKey(key);
        // A missing key or blank value yields null instead of a JSON parse attempt.
        if (StringUtils.isNullOrEmpty(s) || StringUtils.isNullOrWhitespace(s))
            return null;
        return JsonUtils.toObject(s, clazz);
    }

    public List<String> getKeys(String[] keys) {
        if (Objects.isNull(keys))
            return emptyValues;

        // Null, empty and whitespace keys are dropped before the multi-get, so the result matches
        // the filtered keys, not the input array; for example, five keys with one blank give four
        // values.
        Collection<String> col = Arrays.stream(keys).filter(StringUtils::isNotNullOrEmpty)
                .filter(StringUtils::isNotNullOrWhitespace)
                .collect(Collectors.toList());
        return redisTemplate.opsForValue().multiGet(col);
    }

    public List<String> getKeys(Collection<String> keys) {
        if (Objects.isNull(keys))
            return emptyValues;
        return redisTemplate.opsForValue().multiGet(keys);
    }

    public <T> List<T> getKeys(String[] keys, Class<T> clazz) throws Exception {
        if (Objects.isNull(keys))
            return new ArrayList<>(0);

        Collection<String> col = Arrays.stream(keys).filter(StringUtils::isNotNullOrEmpty)
                .filter(StringUtils::isNotNullOrWhitespace)
                .collect(Collectors.toList());
        return getKeys(col, clazz);
    }

    public <T> List<T> getKeys(Collection<String> keys, Class<T> clazz) throws Exception {
        Collection<String> arr = getKeys(keys);
        List<T> col = new ArrayList<>();
        // Missing or blank values are skipped rather than added as null, so three keys with one
        // absent give two objects and the output loses position alignment with the keys.
        for (String s : arr) {
            if (StringUtils.isNullOrEmpty(s) || StringUtils.isNullOrWhitespace(s))
                continue;
            col.add(JsonUtils.toObject(s, clazz));
        }
        return col;
    }

    public void putKey(String key, String value) {
        // Deleting before setting removes the old value and any expiry it carried; the delete and
        // the set are separate commands.
        removeKey(key);
        redisTemplate.opsForValue().set(key, value);
    }

    public void putKey(String key, Object value) throws Exception {
        String v = JsonUtils.toString(value);
        putKey(key, v);
    }

    /**
     * The timeout is applied in milliseconds.
     */
    public void putKey(String key, String value, int timeout) {
        removeKey(key);
        // A timeout of 5000 keeps the value for five seconds.
        redisTemplate.opsForValue().set(key, value, timeout, TimeUnit.MILLISECONDS);
    }

    public void putKey(String key, Object value, int timeout) throws Exception {
        String v = JsonUtils.toString(value);
        putKey(key, v, timeout);
    }

    public void removeKey(String key) {
        // Existence is checked first, so deleting a present key takes two round trips.
        if (exists(key))
            redisTemplate.delete(key);
    }

    public boolean exists(String key) {
        return redisTemplate.hasKey(key);
    }

    public Set<String> matchKeys(String pattern) {
        if (StringUtils.isNullOrEmpty(pattern) || StringUtils.isNullOrWhitespace(pattern))
            return emptyKeys;
        // Runs the Redis KEYS command with the pattern, such as session:*; a blank pattern returns
        // an empty set without querying.
        return redisTemplate.keys(pattern);
    }
}
