/*
 * Converts keys between ECKey objects, WIF text and EOS-prefixed public key text. Private keys go
 * to WIF as 0x80, the key bytes and a 4-byte double SHA-256 checksum in Base58; public keys become
 * EOS plus Base58 of the key and a 4-byte RIPEMD-160 checksum. The reverse methods strip the
 * prefix and the checksum, and fromWifToEosKey chains WIF to private key to public key to EOS
 * text.
 */
package org.brivobex.eos.crypto;

import java.util.Arrays;

import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.Base58;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.eos.fc.buffer.FcBuffer;
import org.brivobex.utils.DigestUtils;

public class KeyFormatTransformer {
    private static final Logger log = LoggerFactory.getLogger(KeyFormatTransformer.class);
    private static final String ADDRESS_CONFIG = "EOS";
    private static final byte FIRST_BYTE = (byte) 0x80;
    public String fromPrivateKeytoWif(
            final ECKey sk
    )
    {
        FcBuffer versionBytes = new FcBuffer(new byte[] { FIRST_BYTE });
        FcBuffer skbytes = new FcBuffer(sk.getPrivKeyBytes());

        FcBuffer wif = versionBytes.concat(skbytes);

        // Any exception in hashing or encoding is logged and an empty string is returned instead
        // of throwing.
        try {
            FcBuffer checksum = new FcBuffer(DigestUtils.sha256(DigestUtils.sha256(wif.getData()))).slice(0, 4);
            wif = wif.concat(checksum);

            return Base58.encode(wif.getData());
        }
        catch (Exception ex){
            log.error("Error happen when converting from private key to wif", ex);
        }
        return "";
    }

    public ECKey fromWifToPrivateKey(
            final String wifFormat
    )
    {
        try {
            byte[] finalBytes = Base58.decode(wifFormat);

            // Skips the 0x80 version byte and the last 4 checksum bytes; a 37-byte decode leaves
            // the 32 key bytes.
            byte[] keybody = Arrays.copyOfRange(finalBytes, 1, finalBytes.length - 4);

            return ECKey.fromPrivate(keybody);
        }
        catch (Exception ex){
            log.error("Invalid wifFormat", ex);
            throw new IllegalArgumentException("Invalid wifFormat", ex);
        }
    }

    public byte[] fromPrivateKeyToPublicKey(
            final ECKey privateKey
    )
    {
        return  privateKey.getPubKey();
    }

    public String fromPublicKeyToEosKey(
            final byte[] publicKey
    )
    {
        FcBuffer key = new FcBuffer(publicKey);

        FcBuffer checksum = new FcBuffer(DigestUtils.ripemd160(publicKey)).slice(0, 4);
        key = key.concat(checksum);

        StringBuilder sb = new StringBuilder();
        sb.append(ADDRESS_CONFIG);
        sb.append(Base58.encode(key.getData()));

        return sb.toString();
    }

    public byte[] fromEosKeyToPublicKey(
            final String eoskey
    )
    {
        // Drops the first three characters without checking that they read EOS; a decode failure,
        // or 4 bytes or fewer, returns null rather than throwing.
        String cleaned = eoskey.substring(ADDRESS_CONFIG.length());
        byte[] array = null;
        try {
            array = Base58.decode(cleaned);
        } catch (AddressFormatException ex) {
            log.error(ex.getMessage());
            array = null;
        }

        if (array == null || array.length <= 4 )
            return null;

        return Arrays.copyOfRange( array, 0, array.length - 4);
    }

    public String fromPrivateKeyToEosKey(
            final ECKey sk
    )
    {
        return fromPublicKeyToEosKey(sk.getPubKey());
    }
    public String fromWifToEosKey(
            final String wif
    )
    {
        ECKey privateKey = fromWifToPrivateKey(wif);
        byte[] publicKey = fromPrivateKeyToPublicKey(privateKey);
        return fromPublicKeyToEosKey(publicKey);
    }
}
