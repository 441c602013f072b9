/*
 * Encodes ECDSA signatures over SHA-256 digests in the SIG_K1_ text form and checks such text
 * against an EOS public key. Signing packs v, r and s with a RIPEMD-160 checksum into Base58;
 * verifying reverses the encoding into Base64 and hands it, with the key, to ECKey.verifyMessage.
 */
package org.brivobex.eos.crypto;

import java.security.SignatureException;
import java.util.Arrays;
import java.util.Base64;

import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Sha256Hash;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.eos.fc.buffer.FcBuffer;
import org.brivobex.utils.DigestUtils;

public class EosSignatureProcessor {
    private static final Logger log = LoggerFactory.getLogger(EosSignatureProcessor.class);

    private static final String SIG_K1 = "SIG_K1_";

    public String signHash(
            final Sha256Hash digest,
            final ECKey priv
    )
    {
        ECKey.ECDSASignature sig= priv.sign(digest);

        FcBuffer v = new FcBuffer(1);
        v.fill(sig.v);

        FcBuffer r = new FcBuffer(sig.r, 32);
        FcBuffer s = new FcBuffer(sig.s, 32);
        FcBuffer keyType = new FcBuffer("K1");

        // The layout is the v byte followed by r and s at 32 bytes each, 65 bytes in all.
        FcBuffer combined = v.concat(r).concat(s);

        // The checksum hashes those 65 bytes plus the text K1, and only its first 4 bytes are
        // appended, giving 69 bytes before Base58.
        FcBuffer checksum = new FcBuffer(DigestUtils.ripemd160(combined.concat(keyType).getData())).slice(0, 4);
        combined = combined.concat(checksum);

        return SIG_K1 + Base58.encode(combined.getData());
    }

    public boolean verifyHash(
            final byte[] hashbytes,
            final String signature,
            final String eosKey
    )
    {
        // Any exception along the way, thrown here or by the decoding and verification calls, is
        // logged and turned into false, so callers only ever see true or false.
        try {
            String base64Signed = signatureToBase64(signature);
            if ( base64Signed == null )
                throw new SignatureException("Failed to get base64 signed message");

            byte[] pk = new KeyFormatTransformer().fromEosKeyToPublicKey(eosKey);
            if ( pk == null )
                throw new SignatureException("Failed to decode from eos key to public key");

            ECKey key = ECKey.fromPublicOnly(pk);
            key.verifyMessage(hashbytes, base64Signed);
        }
        catch (Exception ex){
            log.error(ex.getMessage());
            return false;
        }
        return true;
    }

    private String signatureToBase64( final String eosSigned)
    {
        // Drops the first seven characters whatever they are, then the trailing 4 checksum bytes;
        // undecodable Base58, or 4 bytes or fewer, gives null.
        String cleaned = eosSigned.substring(SIG_K1.length());
        byte[] array = null;
        try {
             array = Base58.decode(cleaned);
        } catch (AddressFormatException ex) {
            log.error(ex.getMessage());
            array = null;
        }

        if (array == null || array.length <= 4 )
            return null;

        byte [] result = Arrays.copyOfRange( array, 0, array.length - 4);

        return Base64.getEncoder().encodeToString(result);
    }

}
