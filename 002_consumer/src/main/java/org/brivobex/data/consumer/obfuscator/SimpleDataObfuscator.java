/*
 * Turns one value into a fixed-size array of MD5 digests through a single shared instance,
 * rejecting null or empty input and sizes of zero or less before any digest is computed.
 */
package org.brivobex.data.consumer.obfuscator;

import java.util.UUID;

import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.utils.DigestUtils;
import org.brivobex.utils.StringUtils;

/***
 * 数据脱敏
 * 使用MD5摘要来混淆数据
 */
public final class SimpleDataObfuscator implements DataObfuscator {
    /***
     * 数据脱敏
     * 使用MD5摘要来混淆数据
     *
     * @param origin 原始数据
     * @param size   脱敏后的数据数量
     * @return 脱敏后的数组
     */
    @Override
    public String[] obfuscate(String origin, int size) {
        if (StringUtils.isNullOrEmpty(origin)) {
            throw new DataObfuscatorOriginRequiredException();
        }
        if (0 >= size) {
            throw new DataObfuscatorSizeOutOfBoundException(size);
        }
        String[] arr = new String[size];
        // Index 0 always holds the digest of the origin; for size 3 the result is that digest plus
        // two digests of fresh random UUIDs.
        arr[0] = obfuscate(origin);
        for (int i = 1; i < size; i++) {
            arr[i] = obfuscate(UUID.randomUUID().toString());
        }
        return arr;
    }

    /***
     * 数据脱敏
     * 使用MD5摘要来混淆数据
     *
     * @param origin 原始数据
     * @return 脱敏后的数据
     */
    private String obfuscate(String origin) {
        try {
            return DigestUtils.md5(origin);
        } catch (Exception cause) {
            // Any failure from the digest call is rethrown wrapped in a DataQueryException.
            throw new DataQueryException(cause);
        }
    }

    /**
     * The only way to get an instance, since the constructor is private; it is set once in the
     * static initializer.
     */
    public static final SimpleDataObfuscator defaultObfuscator;

    private SimpleDataObfuscator() {
    }

    static {
        defaultObfuscator = new SimpleDataObfuscator();
    }
}
