/*
 * Closed set of algorithm constants, each wrapping a standard JCA name such as "SHA-256" that
 * MessageDigest, Cipher or Signature accept. The private constructor means these eight instances
 * are the only ones. values() returns a fresh copy of the internal array, so callers cannot alter
 * the shared table.
 */
package org.brivobex.utils.crypto;

/**
 * 加密算法.
 *
 */
public final class Algorithm {

	public static final Algorithm md5 = new Algorithm("MD5");
	public static final Algorithm sha1 = new Algorithm("SHA-1");
	public static final Algorithm sha256 = new Algorithm("SHA-256");
	public static final Algorithm hmac = new Algorithm("HmacMD5");
	public static final Algorithm rsa = new Algorithm("RSA");
	public static final Algorithm aes = new Algorithm("AES");
	public static final Algorithm des = new Algorithm("DES");
	public static final Algorithm sha1WithRsa = new Algorithm("SHA1withRSA");
	private static final Algorithm[] algorithms = {md5, sha1, sha256, hmac, rsa, aes, des, sha1WithRsa};
	private String algorithm;
	private Algorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlgorithm() { return algorithm; }

	@Override
	public String toString() {
		return this.algorithm;
	}

	public static Algorithm[] values() {
		int len = algorithms.length;
		int off = 0;
		Algorithm[] arr = new Algorithm[len];
		System.arraycopy(algorithms, off, arr, off, len);
		return arr;
	}

}
