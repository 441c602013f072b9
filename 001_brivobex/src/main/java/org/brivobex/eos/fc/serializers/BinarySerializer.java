/*
 * Writes a lowercase hex string as raw bytes, preceded by a varint byte count, so "0a1f" becomes
 * 02 0A 1F and "" becomes the single byte 00.
 */
package org.brivobex.eos.fc.serializers;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.ObjectOutput;

public class BinarySerializer implements EosSerializer<String>{
    public static BinarySerializer INSTANCE = new BinarySerializer();
    private BinarySerializer(){}
    @Override
    public void serialize(ObjectOutput fcout, String data) throws IOException {
        int len = data.length();
        // An odd length throws IllegalArgumentException before anything is written.
        Preconditions.checkArgument((len & 1) == 0);
        FCUnsignedIntSerializer.INSTANCE.serialize(fcout, len / 2L);
        if (len == 0) {
            return;
        }

        // The array starts zeroed, so OR-ing in the high nibble and then the low nibble builds
        // each byte.
        byte[] bytes = new byte[len >> 1];
        for (int i = 0; i < len; i += 2) {
            int value1 = parseHexCharValue(data.charAt(i) );
            int value2 = parseHexCharValue(data.charAt(i + 1));
            int byteIndex = i >> 1;
            bytes[byteIndex] |= value1 << 4;
            bytes[byteIndex] |= value2;
        }
        fcout.write(bytes);
    }

    private int parseHexCharValue(char ch) {
        // Accepts only '0'-'9' and lowercase 'a'-'f', so uppercase letters throw, and by then the
        // length prefix has already been written.
        if (ch >= 0x30 && ch <= 0x39) { //0-9

            return (ch - 0x30);

        } else if(ch >= 0x61 && ch <= 0x66) {//a-f

            return (ch - 0x61) + 10;

        } else {
            throw new IllegalArgumentException("a illegal char is captured, please make sure the data is HEX string!" + ch);
        }
    }


}
