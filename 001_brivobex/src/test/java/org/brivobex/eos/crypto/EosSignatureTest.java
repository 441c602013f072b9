/*
 * Checks key conversion and signing with one fixed WIF key. The WIF maps to its EOS public key and
 * round-trips through private bytes. Signatures over several digests verify only with the signing
 * key and only for the digest that was signed, and each one stays in the chain's canonical compact
 * form.
 */
package org.brivobex.eos.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Sha256Hash;
import org.brivobex.utils.DigestUtils;
import org.junit.jupiter.api.Test;

class EosSignatureTest {

    private static final String WIF = "5KQwrPbwdL6PhXujxW37FSSQZ1JiwsST4cqQzDeyXtP79zkvFD3";

    private final KeyFormatTransformer keys = new KeyFormatTransformer();
    private final EosSignatureProcessor processor = new EosSignatureProcessor();

    @Test
    void wifKeyGivesItsEosPublicKeyAndRoundTrips() {
        assertEquals("EOS6MRyAjQq8ud7hVNYcfnVPJqcVpscN5So8BhtHuGYqET5GDW5CV", keys.fromWifToEosKey(WIF));
        assertEquals(WIF, keys.fromPrivateKeytoWif(keys.fromWifToPrivateKey(WIF)));
    }

    @Test
    void signatureVerifiesWithItsOwnKeyOnly() {
        String eosKey = keys.fromWifToEosKey(WIF);
        // A second, unrelated key whose private bytes come from hashing a fixed text, so every run
        // uses the same key.
        ECKey other = ECKey.fromPrivate(DigestUtils.sha256("another key".getBytes(StandardCharsets.UTF_8)));
        String otherEosKey = keys.fromPrivateKeyToEosKey(other);
        // several digests, so that some need more than one nonce before r and s are canonical
        for (int i = 0; i < 8; i++) {
            byte[] digest = DigestUtils.sha256(("message " + i).getBytes(StandardCharsets.UTF_8));
            String signature = processor.signHash(Sha256Hash.wrap(digest), keys.fromWifToPrivateKey(WIF));

            assertTrue(processor.verifyHash(digest, signature, eosKey));
            // The recovered key is WIF's, which differs from otherEosKey, so the check must fail.
            assertFalse(processor.verifyHash(digest, signature, otherEosKey));
            // Same signature over a different digest: recovery yields some other key, so
            // verification must fail.
            assertFalse(processor.verifyHash(DigestUtils.sha256(digest), signature, eosKey));
            // assertCanonical reads only the front of the decoded bytes: v at 0, r starting at 1,
            // s starting at 33.
            assertCanonical(Base58.decode(signature.substring("SIG_K1_".length())));
        }
    }

    /**
     * The chain's rule on the compact form v, r, s: v is a compressed key's header (31 to 34), and
     * r and s each lie in [2^247, 2^255).
     */
    private static void assertCanonical(byte[] c) {
        int v = c[0] & 0xFF;
        assertTrue(v >= 31 && v <= 34, "v=" + v);
        for (int at : new int[]{1, 33}) {
            // A clear top bit in the first byte keeps the value below 2^255.
            assertEquals(0, c[at] & 0x80);
            // A leading zero byte is allowed only if the next byte has its top bit set, which
            // keeps the value at or above 2^247.
            assertFalse(c[at] == 0 && (c[at + 1] & 0x80) == 0);
        }
    }
}
