/*
 * Holds a transaction package mode and its billing size, read from a map of contract data, as an
 * immutable pair. resolveMode reads numeric "mode" and "size" entries. It returns null when the
 * map is null or when either entry is missing or not a number, so callers treat null as "no usable
 * mode".
 */
package org.brivobex.data.consumer.contract.eos;

import java.util.Map;
import java.util.Objects;

final class EosTransactionMode {
    private static final String fieldTransactionPackageMode = "mode";
    private static final String fieldTransactionPackageSize = "size";

    private final byte mode;
    private final int size;

    /**
     * 实例化[ EosTransactionMode ]。
     * @param mode 事务打包模式
     * @param size 计费数量标识
     */
    EosTransactionMode(byte mode, int size) {
        this.mode = mode;
        this.size = size;
    }

    /**
     * 获取事务打包模式。
     * @return
     */
    byte getMode() {
        return this.mode;
    }

    /**
     * 获取计费数量标识。
     * @return
     */
    int getSize() {
        return this.size;
    }

    /**
     * A -1 from either helper means missing, so a stored value that ends up as -1 is rejected the
     * same way as an absent one.
     */
    static EosTransactionMode resolveMode(Map context) {
        if (Objects.isNull(context)) {
            return null;
        }

        byte modeValue = ensureMode(context);
        if (-1 == modeValue) {
            return null;
        }

        int sizeValue = ensureSize(context);
        if (-1 == sizeValue) {
            return null;
        }

        return new EosTransactionMode(modeValue, sizeValue);
    }

    private static byte ensureMode(Map context) {
        Object value = context.get(fieldTransactionPackageMode);
        if (Objects.nonNull(value) && value instanceof Number) {
            // byteValue keeps only the low eight bits: 300 becomes 44, and 255 becomes -1, which
            // resolveMode then treats as missing.
            return ((Number)value).byteValue();
        }

        return -1;
    }

    private static int ensureSize(Map context) {
        Object value = context.get(fieldTransactionPackageSize);
        if (Objects.nonNull(value) && value instanceof Number) {
            return ((Number)value).intValue();
        }

        return -1;
    }
}
