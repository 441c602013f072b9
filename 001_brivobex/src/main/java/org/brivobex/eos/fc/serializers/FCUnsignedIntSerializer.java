/*
 * Writes a value from 0 to 2^32-1 as a base-128 varint, low bits first: seven bits per byte, high
 * bit set while more bytes follow, one to five bytes in all.
 */
package org.brivobex.eos.fc.serializers;

import java.io.IOException;
import java.io.ObjectOutput;

/**
 * 无符号整型变长序列化器
 */
public class FCUnsignedIntSerializer implements EosSerializer<Long> {
    public static FCUnsignedIntSerializer INSTANCE = new FCUnsignedIntSerializer();

    private FCUnsignedIntSerializer() {}

    @Override
    public void serialize(ObjectOutput fcout, Long v) throws IOException {
        // This also rejects negatives, since a negative long shifted right stays negative.
        if (v >> 32 != 0) {
            throw new IllegalArgumentException("input value is too big:" + v);
        }

        int i = 0;
        byte[] b = new byte[5];

        // For 300 the first byte is 0xAC (0x2C plus the continuation bit) and the second 0x02,
        // while zero still writes one 0x00 byte.
        do {
            b[i] = (byte)(v & 0x7f);
            v = (v >> 7);
            b[i] |= (byte)(((v > 0) ? 1 : 0) << 7);
            fcout.write(b, i, 1);
            i++;
        } while(v > 0 );
    }
}
