/*
 * Concrete SHA-1 digest encryptor that hashes text as UTF-8 and reads streams in 4096-byte blocks.
 * It reports "SHA-1", the name CryptoFactory registers it under.
 */
package org.brivobex.utils.crypto;

import java.security.NoSuchAlgorithmException;

/**
 * 默认实现.
 *
 */
class Sha1Encryptor extends DigestEncryptor {

	private final static Algorithm algorithm = Algorithm.sha1;
	private final static int readSizePerStep  = 1024 * 4;	// 4K
	private final static String defaultCharset = "utf-8";

	public Sha1Encryptor() throws NoSuchAlgorithmException { super(defaultCharset); }

	@Override
	public String algorithm() { return algorithm.getAlgorithm(); }

	@Override
	protected int digestBlockSize() { return readSizePerStep; }

}
