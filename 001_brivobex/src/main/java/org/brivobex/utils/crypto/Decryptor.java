package org.brivobex.utils.crypto;

/**
 * 解密算法的抽象 <br>
 *
 */
public interface Decryptor extends Crypto {

	/**
	 * 解密
	 */
	String decrypt(String content, String key);

}
