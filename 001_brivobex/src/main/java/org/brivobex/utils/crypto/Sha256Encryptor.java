/*
 * Public SHA-256 digest encryptor that hashes text as UTF-8 and reads streams in 4096-byte blocks.
 * It reports "SHA-256", the name CryptoFactory registers it under.
 */
package org.brivobex.utils.crypto;

import java.security.NoSuchAlgorithmException;

/**
 * 默认实现.
 *
 */
public class Sha256Encryptor extends DigestEncryptor {
	private static final Algorithm algorithm  = Algorithm.sha256;
	private static final int	readSizePerStep  = 1024 * 4;    // 4K
	private static final String defaultCharset = "utf-8";

	public Sha256Encryptor() throws NoSuchAlgorithmException {
		super(defaultCharset);
	}

	@Override
	public String algorithm() {
		return algorithm.getAlgorithm();
	}

	@Override
	protected int digestBlockSize() {
		return readSizePerStep;
	}
}
