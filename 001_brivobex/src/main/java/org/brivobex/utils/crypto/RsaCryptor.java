package org.brivobex.utils.crypto;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.Cipher;

/**
 * rsa 加解密,签名验签工具。<br>
 *
 */
public final class RsaCryptor {

	private static String algorithm = Algorithm.rsa.getAlgorithm();
	private static String defaultSignatureAlgorithm = Algorithm.sha1WithRsa.getAlgorithm();
	/**
	 * Used only by genKeyPair. Encryption and decryption take the size from the key itself.
	 */
	private static final int defaultKeySize = 1024;
	private static KeyFactory factory;
	private final int keySize;

	/**
	 * <p>
	 * 初始化开始
	 * </p>
	 *
	 * @param keySize
	 */
	public RsaCryptor(int keySize) { this.keySize = keySize; }

	public RsaCryptor() { this(defaultKeySize); }

	/**
	 * <p>
	 * 获取密钥工厂
	 * </p>
	 *
	 * @throws NoSuchAlgorithmException
	 */
	private static KeyFactory getFactory() throws NoSuchAlgorithmException {
		if ( Objects.isNull(factory) ) {
			synchronized (RsaCryptor.class) {
				if ( Objects.isNull(factory) ) {
					factory = KeyFactory.getInstance(algorithm);
				}
			}
		}
		return factory;
	}

	/**
	 * <p>
	 * 生成公钥,私钥
	 * </p>
	 *
	 * @throws Exception
	 */
	public KeyPair genKeyPair() throws Exception {
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algorithm);
		// keySize is in bits, for example 1024, and comes from the constructor.
		keyPairGen.initialize(keySize, new SecureRandom());
		return keyPairGen.generateKeyPair();
	}

	/**
	 * 加载RSA 公钥
	 *
	 * @param publicKeyStr base64
	 * @return RSAPublicKey
	 */
	public RSAPublicKey loadPublicKey(String publicKeyStr) throws Exception {
		byte[] buffer = Base64.getDecoder().decode(publicKeyStr);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
		return (RSAPublicKey) getFactory().generatePublic(keySpec);
	}

	/**
	 * 加载RSA私钥
	 *
	 * @param privateKeyStr base64
	 * @return RSAPrivateKey
	 */
	public RSAPrivateKey loadPrivateKey(String privateKeyStr) throws Exception {
		byte[] buffer = Base64.getDecoder().decode(privateKeyStr);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
		return (RSAPrivateKey) getFactory().generatePrivate(keySpec);
	}

	/**
	 * <p>
	 * 公钥加密
	 * </p>
	 *
	 * @param publicKey
	 * @param buffer
	 * @throws Exception
	 */
	public byte[] encrypt(RSAPublicKey publicKey, byte[] buffer) throws Exception {
		// bitLength gives the key size in bits. For a 1024-bit modulus that is 1024, which sets
		// the block size.
		int ks = publicKey.getModulus().bitLength();
		return encrypt(buffer, ks, publicKey);
	}

	/**
	 * <p>
	 * 私钥加密
	 * </p>
	 *
	 * @param privateKey
	 * @param buffer
	 * @throws Exception
	 */
	public byte[] encrypt(RSAPrivateKey privateKey, byte[] buffer) throws Exception {
		int ks = privateKey.getModulus().bitLength();
		return encrypt(buffer, ks, privateKey);
	}

	private byte[] encrypt(byte[] buffer, int keySize, Key key) throws Exception {
		Cipher c = Cipher.getInstance(algorithm);
		c.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 padding takes 11 bytes of each block
		int bs = keySize / 8 - 11;
		// For a 1024-bit key, 1024 / 8 - 11 = 117 input bytes per block. A 250-byte buffer is
		// encrypted as 117, 117 and 16 bytes.
		return compute(bs, buffer, c);
	}

	/**
	 * <p>
	 * 私钥解密
	 * </p>
	 *
	 * @param privateKey
	 * @param buffer
	 * @throws Exception
	 */
	public byte[] decrypt(RSAPrivateKey privateKey, byte[] buffer) throws Exception {
		int ks = privateKey.getModulus().bitLength();
		return decrypt(buffer, ks, privateKey);
	}

	/**
	 * <p>
	 * 公钥解密
	 * </p>
	 *
	 * @param publicKey
	 * @param buffer
	 * @throws Exception
	 */
	public byte[] decrypt(RSAPublicKey publicKey, byte[] buffer) throws Exception {
		int ks = publicKey.getModulus().bitLength();
		return decrypt(buffer, ks, publicKey);
	}

	private byte[] decrypt(byte[] buffer, int keySize, Key key) throws Exception {
		Cipher c = Cipher.getInstance(algorithm);
		c.init(Cipher.DECRYPT_MODE, key);
		// Each encrypted block is a full 1024 / 8 = 128 bytes, so input is split into 128-byte
		// chunks. Chunks are cut at this size, so each must line up with an encrypted block.
		int bs = keySize / 8;
		return compute(bs, buffer, c);
	}

	/**
	 * Each block is a separate doFinal call, and the outputs are concatenated in order. An empty
	 * buffer gives an empty array.
	 */
	private byte[] compute(int blockSize, byte[] buffer, Cipher cipher) throws Exception {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			int l = buffer.length;
			int off = 0, s;
			byte[] buf;
			while (true) {
				s = ensureNextSize(off, blockSize, l);
				if ( -1 == s ) break;
				buf = cipher.doFinal(buffer, off, s);
				off += s;
				bos.write(buf, 0, buf.length);
			}
			return bos.toByteArray();
		} finally {	if ( Objects.nonNull(bos) ) { bos.close(); } }
	}

	/**
	 * Returns -1 when offset reaches total. For total 250 and block 117, offsets 0 and 117 give
	 * 117, offset 234 gives 16, and 250 gives -1.
	 */
	private int ensureNextSize(int offset, int blockSize, int total) {
		if ( offset == total ) return -1;
		int off = offset + blockSize;
		int s = total - off;
		if ( 0 > s ) s = total - offset;
		else	s = blockSize;
		return s;
	}

	/**
	 * <p>
	 * 私钥签名
	 * </p>
	 *
	 * @param buffer
	 * @param key
	 * @throws Exception
	 */
	public String signature(byte[] buffer, RSAPrivateKey key) throws Exception {
		// 用私钥对信息生成数字签名
		Signature s = Signature.getInstance(defaultSignatureAlgorithm);
		// Uses SHA1withRSA. The result is Base64, which verify expects as its sign argument.
		s.initSign(key);
		s.update(buffer);
		byte[] buf = s.sign();
		return Base64.getEncoder().encodeToString(buf);
	}

	/**
	 * <p>
	 * 校验数字签名
	 * </p>
	 *
	 * @param buffer        签名数据
	 * @param sign          数字签名
	 * @param key           公钥
	 * @return 校验成功返回true ,失败返回false
	 * @throws Exception
	 */
	public boolean verify(byte[] buffer, String sign, RSAPublicKey key) throws Exception {
		Signature s = Signature.getInstance(defaultSignatureAlgorithm);
		s.initVerify(key);
		// The sign string is Base64-decoded before checking. Invalid Base64 throws
		// IllegalArgumentException instead of returning false.
		s.update(buffer);
		// base64
		byte[] buf = Base64.getDecoder().decode(sign);
		// 校验
		return s.verify(buf);
	}

}
