package org.brivobex.utils.crypto;

/**
 * 加密算法的统一抽象.<br>
 *
 */
public interface Crypto {

	/**
	 * 得到当前算法 <br>
	 */
	String algorithm();

}
