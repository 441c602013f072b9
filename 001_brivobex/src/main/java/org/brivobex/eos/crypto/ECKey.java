package org.brivobex.eos.crypto;

import java.math.BigInteger;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Base64;

import org.bitcoinj.core.Sha256Hash;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.math.ec.ECPoint;

/**
 * A secp256k1 key (compressed public key, as EOS keys are) that signs in the chain's canonical
 * compact form.
 */
public class ECKey {
    /**
     * The curve parameters are shared with bitcoinj, so signing here and recovery in verifyMessage
     * use the same secp256k1 group.
     */
    private static final ECDomainParameters CURVE = org.bitcoinj.core.ECKey.CURVE;
    /**
     * This is floor(n / 2). An s above it is replaced by n - s, which gives the low-s form.
     */
    private static final BigInteger HALF_CURVE_ORDER = CURVE.getN().shiftRight(1);

    private final org.bitcoinj.core.ECKey key;

    private ECKey(org.bitcoinj.core.ECKey key) {
        this.key = key;
    }

    /**
     * true makes bitcoinj keep the public key compressed (33 bytes), which is the form EOS keys
     * use.
     */
    public static ECKey fromPrivate(byte[] privKeyBytes) {
        return new ECKey(org.bitcoinj.core.ECKey.fromPrivate(privKeyBytes, true));
    }

    public static ECKey fromPublicOnly(byte[] pub) {
        return new ECKey(org.bitcoinj.core.ECKey.fromPublicOnly(pub));
    }

    public byte[] getPrivKeyBytes() {
        return key.getPrivKeyBytes();
    }

    public byte[] getPubKey() {
        return key.getPubKey();
    }

    /**
     * Signs the digest with nonces from EosHMacDSAKCalculator, drawing the next one until r and s
     * are canonical; s is taken low. v is the recovery id + 4 (compressed) + 27 (compact).
     */
    public ECDSASignature sign(Sha256Hash input) {
        BigInteger n = CURVE.getN();
        BigInteger d = key.getPrivKey();
        byte[] hash = input.getBytes();
        BigInteger e = new BigInteger(1, hash);
        // The nonce calculator is seeded with this digest and this private key.
        EosHMacDSAKCalculator kCalculator = new EosHMacDSAKCalculator(new SHA256Digest(), hash, n, d);
        // Each call gets a fresh counter, so attempts never carry over from an earlier signature.
        kCalculator.setCounter(new RetryCounter());
        while (true) {
            BigInteger k = kCalculator.nextK();
            // A nonce must lie in [1, n - 1]. Any other value is skipped and the next one is
            // drawn.
            if (k.signum() == 0 || k.compareTo(n) >= 0) {
                continue;
            }
            ECPoint p = CURVE.getG().multiply(k).normalize();
            BigInteger x = p.getAffineXCoord().toBigInteger();
            BigInteger r = x.mod(n);
            // s = k^-1 (e + d r) mod n.
            BigInteger s = k.modInverse(n).multiply(e.add(d.multiply(r))).mod(n);
            // A zero r or s gives no usable signature, so another nonce is drawn.
            if (r.signum() == 0 || s.signum() == 0) {
                continue;
            }
            // Bit 0 is the parity of y. Bit 1 is set when x had to be reduced by n to give r.
            int recId = (p.getAffineYCoord().toBigInteger().testBit(0) ? 1 : 0) | (x.compareTo(n) >= 0 ? 2 : 0);
            if (s.compareTo(HALF_CURVE_ORDER) > 0) {
                s = n.subtract(s);
                // n - s matches the point with y negated, so the y parity flips. Without this
                // flip, recovery yields a different key.
                recId ^= 1;
            }
            // If r or s is not canonical, the loop draws the next nonce instead of returning.
            if (isCanonical(r) && isCanonical(s)) {
                // With recId 0 to 3, v is always between 31 and 34.
                return new ECDSASignature(r, s, (byte) (recId + 4 + 27));
            }
        }
    }

    /**
     * The chain takes a 32-byte value as canonical when its top bit is clear and it does not start
     * with a zero byte followed by a byte whose top bit is clear: 2^247 <= value < 2^255.
     */
    private static boolean isCanonical(BigInteger value) {
        // For example, 2^247 has bitLength 248 and 2^255 has bitLength 256.
        return value.bitLength() <= 255 && value.bitLength() > 247;
    }

    /**
     * Checks a base64 compact signature (v, r, s) of the 32-byte hash by recovering its public key
     * and comparing it with this key; throws SignatureException when they differ.
     */
    public void verifyMessage(byte[] messageHash, String signatureBase64) throws SignatureException {
        byte[] signature = Base64.getDecoder().decode(signatureBase64);
        // Only the first 65 bytes are read. Any extra bytes are ignored.
        if (signature.length < 65) {
            throw new SignatureException("Signature truncated, expected 65 bytes and got " + signature.length);
        }
        int header = signature[0] & 0xFF;
        // 27 to 30 mean an uncompressed key and 31 to 34 a compressed one, each holding recovery
        // id 0 to 3.
        if (header < 27 || header > 34) {
            throw new SignatureException("Header byte out of range: " + header);
        }
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 1, 33));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, 33, 65));
        // For example, header 32 gives 5, which is compressed with recId 1.
        int recId = header - 27;
        boolean compressed = recId >= 4;
        if (compressed) {
            recId -= 4;
        }
        org.bitcoinj.core.ECKey recovered = org.bitcoinj.core.ECKey.recoverFromSignature(recId,
                new org.bitcoinj.core.ECKey.ECDSASignature(r, s), Sha256Hash.wrap(messageHash), compressed);
        // A null result means no key recovers from r, s and the id. Comparing points rather than
        // bytes lets the compressed and uncompressed forms of one key match.
        if (recovered == null || !recovered.getPubKeyPoint().equals(key.getPubKeyPoint())) {
            throw new SignatureException("Signature did not match for message");
        }
    }

    public static class ECDSASignature {
        public final BigInteger r;
        public final BigInteger s;
        public final byte v;

        public ECDSASignature(BigInteger r, BigInteger s, byte v) {
            this.r = r;
            this.s = s;
            this.v = v;
        }
    }
}
