package org.brivobex.utils.crypto;

/**
 * 得不到相对应的加密器
 *
 */
public class EncryptorNotSupportException extends RuntimeException {
}
