package org.brivobex.eos.fc.helper;

public class BitwiseHelper {

    /**
     * Two hex digits per byte, either case: "0aFF" gives {0x0A, 0xFF}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        // An odd length drops the last digit. A pair that is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The 8 bytes of value, lowest byte first when littleEndian (the EOS wire order), else highest
     * first.
     */
    public static byte[] longToBytes(long value, boolean littleEndian) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // >>> shifts in zeros. Byte i of the value goes to index i when little-endian, else to
            // 7 - i. For example, 0x0102 little-endian gives 02 01 00 00 00 00 00 00.
            bytes[littleEndian ? i : 7 - i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
