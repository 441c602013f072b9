package org.brivobex.eos.util;

import java.util.regex.Pattern;

import org.brivobex.eos.fc.helper.BitwiseHelper;

public class NameUtils {
    /**
     * Up to 12 characters from a-z, 1-5 and '.', never ending in '.'.
     */
    private static String accountNamePattern = "[a-z1-5.]{0,11}[a-z1-5]{1}";
    public static boolean isGoodName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        return Pattern.matches(accountNamePattern, name);
    }

    /**
     * Encodes a name string into the 8 bytes of an account name.
     * The first 12 characters are encoded sequentially using 5 bits each,
     * starting from the highest bits; the shortfall is filled with zeros.
     * If the string's length == 13, the last character is encoded
     * using the lowest 4 bits.
     */
    public static byte[] nameToBytes(String text) {
        // Example: "a" maps to symbol 6, shifted left by 59 bits, which sets the top five bits to
        // 00110 and leaves the rest zero.
        int i = 0;
        long name = 0;
        for ( ; i < text.length() && i < 12; ++i) {
            long code = charToSymbol(text.charAt(i)) & 0x1f;
            code <<= 64 - 5 * (i + 1);
            name |= code;
        }
        // A 13th character has only 4 bits left, so symbols above 15 lose their top bit; any
        // characters after the 13th are ignored.
        if (i == 12 && text.length() == 13) {
            name |= charToSymbol(text.charAt(i)) & 0x0f;
        }
        return BitwiseHelper.longToBytes(name, true);
    }

    /**
     * Maps 'a'-'z' to 6-31, '1'-'5' to 1-5 and any other character to 0.
     */
    private static int charToSymbol(char c) {
        // Characters outside these ranges, including '.', encode as 0, the same as padding.
        if (c >= 'a' && c <= 'z') {
            return (c - 'a') + 6;
        }
        if (c >= '1' && c <= '5') {
            return (c - '1') + 1;
        }
        return 0;
    }
}
