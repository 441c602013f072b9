package org.brivobex.utils.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 *
 * 加密器. <br>
 *
 */
public interface Encryptor<R> extends Crypto {

    /**
     * 加密
     */
    R encrypt(String content) throws UnsupportedEncodingException;

    /**
     * 加密整个缓冲区 <br>
     */
    R encrypt(byte[] buffer) throws NoSuchAlgorithmException;

    /**
     * 加密
     *
     * @throws IOException
     */
    R encrypt(InputStream stream) throws IOException;

}
