/*
 * Writes a signed 32-bit int as a zigzag-mapped varint, so small values of either sign take a
 * single byte.
 */
package org.brivobex.eos.fc.serializers;

import java.io.IOException;
import java.io.ObjectOutput;

public class FCSignedIntSerializer implements EosSerializer<Integer> {

    public static FCSignedIntSerializer INSTANCE = new FCSignedIntSerializer();

    private FCSignedIntSerializer() {}

    @Override
    public void serialize(ObjectOutput fcout, Integer v) throws IOException {
        // Zigzag in int arithmetic maps 0 to 0, -1 to 1, 1 to 2 and -2 to 3.
        long reverted = (( v << 1 ) ^ ( v >> 31 ));
        // The int result is sign-extended on widening; for Integer.MIN_VALUE it is -1, and without
        // the mask the loop would stop after one byte.
        reverted &= (1L << 32) - 1L; //限定无符号整型取值范围在0 - 2^32-1;

        int i = 0;
        byte[] b = new byte[5];

        do {
            b[i] = (byte)(reverted & 0x7f);
            reverted >>= 7;
            b[i] |= (byte)(((reverted > 0) ? 1 : 0) << 7);
            fcout.write(b, i, 1);
            i++;
        } while(reverted > 0 );
    }
}
