package org.brivobex.utils.crypto;

/**
 * 得不到相对应的解密器
 *
 */
public class DecryptorNotSupportException extends RuntimeException {
}
