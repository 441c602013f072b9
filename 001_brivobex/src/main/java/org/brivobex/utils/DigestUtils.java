/*
 * Hashes data with SHA-256, MD5 or RIPEMD-160; the two JDK algorithms share digest, while
 * RIPEMD-160 goes through Spongy Castle.
 */
package org.brivobex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.spongycastle.crypto.digests.RIPEMD160Digest;
import org.spongycastle.util.encoders.Hex;

/**
 * Digests: bytes in, bytes out; text in, lower-case hex out.
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    public static byte[] sha256(byte[] data) {
        return digest("SHA-256", data);
    }

    public static String sha256(String text) {
        // Text is hashed as UTF-8 and returned as 64 lower-case hex digits.
        return Hex.toHexString(sha256(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String md5(String text) {
        return Hex.toHexString(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
    }

    public static byte[] ripemd160(byte[] data) {
        RIPEMD160Digest digest = new RIPEMD160Digest();
        digest.update(data, 0, data.length);
        // Output buffer is sized from the digest: 20 bytes for RIPEMD-160.
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256 and MD5, so the checked exception is
            // rethrown unchecked rather than passed on to callers.
            throw new IllegalStateException(e);
        }
    }
}
