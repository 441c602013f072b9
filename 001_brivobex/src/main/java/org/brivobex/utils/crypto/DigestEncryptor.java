/*
 * Template for digest-based encryptors that return the digest as uppercase hex. Subclasses supply
 * the JCA algorithm name and the block size used when reading streams. Each encrypt call builds a
 * fresh Digester, so an instance keeps only its charset and holds no digest state between calls.
 * String input is encoded with that charset before hashing.
 */
package org.brivobex.utils.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import org.brivobex.utils.ObjectUtils;
import org.brivobex.utils.StringUtils;

/**
 * 摘要算法的抽象 <br>
 * 利于编程时直接使用.<br>
 *
 */
public abstract class DigestEncryptor implements Encryptor<String> {
	private final static String defaultCharset = "utf-8";
	// 16进制字符表
	private final static char[] digestHex = "0123456789ABCDEF".toCharArray();
	private final Charset charset;

	protected DigestEncryptor() throws NoSuchAlgorithmException {
		this(defaultCharset);
	}

	protected DigestEncryptor(String charsetName) throws NoSuchAlgorithmException {
		this.charset = Charset.forName(resolveCharsetName(charsetName));
	}

	private String resolveCharsetName(String charsetName) {
		// Null, empty or blank names fall back to utf-8; an unknown name still fails in
		// Charset.forName.
		if ( StringUtils.isNullOrEmpty(charsetName) || StringUtils.isNullOrWhitespace(charsetName) ) return defaultCharset;
		return charsetName;
	}

	@Override
	public final String encrypt(String msg) {
		// Null or empty text yields null rather than the digest of an empty string, whereas an
		// empty byte array is digested.
		if ( StringUtils.isNullOrEmpty(msg) ) return null;
		Digester d = new Digester ();
		byte[] buffer = d.resolveDigest(msg.getBytes(this.charset));
		return resolveHex(buffer);
	}

	@Override
	public final String encrypt(byte[] buffer) {
		if ( ObjectUtils.isNull(buffer) ) return null;
		DigestEncryptor.Digester d = new Digester();
		byte[] b = d.resolveDigest(buffer);
		return resolveHex(b);
	}

	@Override
	public final String encrypt(InputStream stream) throws IOException {
		if ( ObjectUtils.isNull(stream) ) return null;
		Digester d = new Digester();
		int size = this.digestBlockSize(), offset = 0, len = 0;
		byte[] buffer = new byte[size], digest;
		ByteArrayOutputStream bio = null;
		try {
			// each block is digested, then chained with the running digest
			while (true) {
				// The result equals the plain digest of the data only when the stream fits in one
				// block. With 4096-byte blocks, a 10000-byte stream splits into blocks of 4096,
				// 4096 and 1808 bytes and gives H(H(H(b1)+H(b2))+H(b3)).
				len = stream.readNBytes(buffer, 0, size);
				// readNBytes returns 0 only at end of stream, so an empty stream leaves bio null
				// and the method returns null.
				if(0 == len) break;
				digest = new byte[len];
				System.arraycopy(buffer, offset, digest, offset, len);
				digest = d.resolveDigest(digest);
				if ( Objects.isNull(bio) ) {
					bio = new ByteArrayOutputStream();
					bio.write(digest);
				} else {
					bio.write(digest);
					digest = bio.toByteArray();
					digest = d.resolveDigest(digest);
					bio.reset();
					bio.write(digest);
				}
			}
			if ( Objects.isNull(bio) ) return null;
			digest = bio.toByteArray();
			return resolveHex(digest);
		} catch (IOException e) { throw new CryptoException(e);
		} finally { if ( Objects.nonNull(bio) ) { bio.close(); } }
	}

	protected String resolveHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; ++ i) {
			// Each byte becomes two hex digits, and masking after the shift drops sign extension,
			// so byte -1 (0xFF) gives 15 and 15, written "FF".
			ret.append(digestHex[(bytes[i] >> 4 & 0x0f)]);
			ret.append(digestHex[(bytes[i] & 0x0f)]);
		}
		return ret.toString();
	}

	/**
	 * 得到加密算法
	 */
	@Override
	public abstract String algorithm();
	/**
	 * 每次运算的数据块大小，单位byte .
	 */
	protected abstract int digestBlockSize();

	private final class Digester {
		private final MessageDigest messageDigest;
		Digester() {
			try {
				this.messageDigest = MessageDigest.getInstance(DigestEncryptor.this.algorithm());
			} catch (NoSuchAlgorithmException e) { throw new CryptoException(e); }
		}

		byte[] resolveDigest(final byte[] buffer) {
			// digest() resets the MessageDigest, so the same Digester can be reused for every
			// block in the stream loop.
			messageDigest.update(buffer);
			return this.messageDigest.digest();
		}
	}

}
