// Stands in for the EOS wallet daemon (keosd): wallets with passwords and imported keys, kept in
// memory, and /v1/wallet/sign_transaction, which signs with secp256k1 as keosd does. EosNodeStub
// serves its paths on the node's port, as EosApiImpl uses one base URL for both.
package org.brivobex.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.bitcoinj.core.Base58;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.Sha256Hash;
import org.spongycastle.crypto.digests.RIPEMD160Digest;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.signers.ECDSASigner;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths (body, reply):
 * <ul>
 * <li>/wallet/create, body "name" (a JSON string): the password, as a JSON string.</li>
 * <li>/wallet/unlock, body ["name","password"]: {}.</li>
 * <li>/wallet/list_wallets: ["name *", "other"] (a star marks an unlocked wallet).</li>
 * <li>/wallet/import_key, body ["name","WIF private key"]: {}.</li>
 * <li>/wallet/lock_all: {} (every wallet locked; a new wallet starts unlocked, as in keosd).</li>
 * <li>/wallet/sign_transaction, body [transaction, ["EOS public key", ...], "chain id"]: the transaction with
 * "signatures" (SIG_K1_...) over sha256(chain id + packed transaction + 32 zero bytes) and "context_free_data".</li>
 * </ul>
 * Failures are EosNodeStub.Failure, answered in the node's error body.
 */
final class EosWalletStub {

    private static final class Wallet {
        String password;
        boolean unlocked = true;
        final Map<String, BigInteger> keys = new LinkedHashMap<>(); // compressed public key hex -> private key
    }

    private final Map<String, Wallet> wallets = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Object handle(String path, Object body) {
        switch (path) {
            case "/wallet/create": return create(String.valueOf(body));
            case "/wallet/unlock": return unlock((JSONArray) body);
            case "/wallet/list_wallets": return listWallets();
            case "/wallet/import_key": return importKey((JSONArray) body);
            case "/wallet/sign_transaction": return sign((JSONArray) body);
            case "/wallet/lock_all": return lockAll();
            default: return null;
        }
    }

    private String create(String name) {
        if (wallets.containsKey(name)) {
            throw new EosNodeStub.Failure(3120001, "wallet_exist_exception", "Wallet already exists: " + name);
        }
        Wallet w = new Wallet();
        w.password = "PW" + toWif(new BigInteger(1, randomBytes()).mod(N));
        wallets.put(name, w);
        return w.password;
    }

    private JSONObject unlock(JSONArray args) {
        Wallet w = wallet(args.getString(0));
        // The password is checked before the unlocked state, so an unlocked wallet given a wrong
        // password fails with invalid password in this stub, unlike keosd, which reports
        // wallet_unlocked_exception first.
        if (!w.password.equals(args.getString(1))) {
            throw new EosNodeStub.Failure(3120005, "wallet_invalid_password_exception", "Invalid wallet password");
        }
        if (w.unlocked) {
            throw new EosNodeStub.Failure(3120007, "wallet_unlocked_exception", "Wallet is already unlocked: " + args.getString(0));
        }
        w.unlocked = true;
        return new JSONObject();
    }

    /** Locks every wallet, as keosd's lock_all and its unlock timeout do. */
    JSONObject lockAll() {
        wallets.values().forEach(w -> w.unlocked = false);
        return new JSONObject();
    }

    private List<String> listWallets() {
        List<String> names = new ArrayList<>();
        wallets.forEach((name, w) -> names.add(w.unlocked ? name + " *" : name));
        return names;
    }

    private JSONObject importKey(JSONArray args) {
        Wallet w = wallet(args.getString(0));
        if (!w.unlocked) {
            throw new EosNodeStub.Failure(3120003, "wallet_locked_exception", "Wallet is locked: " + args.getString(0));
        }
        BigInteger key = fromWif(args.getString(1));
        String pub = EosNodeStub.hex(publicKey(key));
        if (w.keys.containsKey(pub)) {
            throw new EosNodeStub.Failure(3120008, "key_exist_exception", "Key already in wallet");
        }
        w.keys.put(pub, key);
        return new JSONObject();
    }

    private JSONObject sign(JSONArray args) {
        JSONObject trx = args.getJSONObject(0);
        byte[] digest = EosNodeStub.sha256(EosNodeStub.unhex(args.getString(2)), EosNodeStub.pack(trx), new byte[32]);
        JSONArray signatures = trx.getJSONArray("signatures") == null ? new JSONArray() : trx.getJSONArray("signatures");
        // A public key listed twice is signed twice here, adding two equal-key signatures, unlike
        // keosd, which takes the keys as a set and signs once per distinct key.
        for (Object k : args.getJSONArray(1)) {
            BigInteger key = privateKeyFor(String.valueOf(k));
            signatures.add(signature(digest, key));
        }
        JSONObject signed = new JSONObject(true);
        signed.putAll(trx);
        signed.put("signatures", signatures);
        signed.put("context_free_data", new JSONArray());
        return signed;
    }

    private Wallet wallet(String name) {
        Wallet w = wallets.get(name);
        if (w == null) {
            throw new EosNodeStub.Failure(3120002, "wallet_nonexistent_exception", "Wallet not found: " + name);
        }
        return w;
    }

    private BigInteger privateKeyFor(String eosPublicKey) {
        String pub = EosNodeStub.hex(publicKeyBytes(eosPublicKey));
        for (Wallet w : wallets.values()) {
            if (w.unlocked && w.keys.containsKey(pub)) {
                return w.keys.get(pub);
            }
        }
        throw new EosNodeStub.Failure(3120004, "wallet_missing_pub_key_exception", "Public key not found in unlocked wallets: " + eosPublicKey);
    }

    private byte[] randomBytes() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return b;
    }

    // ---- key formats: WIF private keys, EOS... public keys, SIG_K1_ signatures ----

    static BigInteger fromWif(String wif) {
        try {
            byte[] b = Base58.decode(wif);
            if (b.length == 37 && b[0] == (byte) 0x80 && Arrays.equals(Arrays.copyOfRange(b, 33, 37),
                    Arrays.copyOf(EosNodeStub.sha256(EosNodeStub.sha256(Arrays.copyOf(b, 33))), 4))) {
                return new BigInteger(1, Arrays.copyOfRange(b, 1, 33));
            }
        } catch (IllegalArgumentException e) {
            // falls through to the failure below
        }
        throw new EosNodeStub.Failure(3010003, "private_key_type_exception", "Invalid private key");
    }

    static String toWif(BigInteger key) {
        byte[] b = new byte[33];
        b[0] = (byte) 0x80;
        System.arraycopy(fixed32(key), 0, b, 1, 32);
        return Base58.encode(concat(b, Arrays.copyOf(EosNodeStub.sha256(EosNodeStub.sha256(b)), 4)));
    }

    /** The 33-byte compressed point of an "EOS..." key, its checksum checked. */
    static byte[] publicKeyBytes(String key) {
        try {
            byte[] b = Base58.decode(key.substring(3));
            byte[] point = Arrays.copyOf(b, 33);
            byte[] sum = Arrays.copyOf(ripemd160(point), 4);
            if (b.length == 37 && key.startsWith("EOS") && Arrays.equals(sum, Arrays.copyOfRange(b, 33, 37))) {
                return point;
            }
        } catch (IllegalArgumentException e) {
            // falls through to the failure below
        }
        throw new EosNodeStub.Failure(3010002, "public_key_type_exception", "Invalid public key: " + key);
    }

    private static byte[] checksumK1(byte[] data) {
        return Arrays.copyOf(ripemd160(concat(data, "K1".getBytes(StandardCharsets.US_ASCII))), 4);
    }

    // ---- secp256k1 ----

    private static final BigInteger N = ECKey.CURVE.getN();

    static byte[] publicKey(BigInteger key) {
        return ECKey.fromPrivate(key, true).getPubKey();
    }

    /** A canonical compact signature (as the chain accepts) of the digest, as SIG_K1_... */
    String signature(byte[] digest, BigInteger key) {
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(key, ECKey.CURVE), random));
        byte[] pub = publicKey(key);
        while (true) {
            BigInteger[] pair = signer.generateSignature(digest);
            ECKey.ECDSASignature rs = new ECKey.ECDSASignature(pair[0], pair[1]).toCanonicalised();
            byte[] rb = fixed32(rs.r);
            byte[] sb = fixed32(rs.s);
            if (!canonical(rb) || !canonical(sb)) {
                continue;
            }
            for (int recovery = 0; recovery < 4; recovery++) {
                ECKey k = ECKey.recoverFromSignature(recovery, rs, Sha256Hash.wrap(digest), true);
                if (k != null && Arrays.equals(k.getPubKey(), pub)) {
                    byte[] sig = concat(new byte[]{(byte) (27 + 4 + recovery)}, concat(rb, sb));
                    return "SIG_K1_" + Base58.encode(concat(sig, checksumK1(sig)));
                }
            }
        }
    }

    private static boolean canonical(byte[] half) {
        return (half[0] & 0x80) == 0 && !(half[0] == 0 && (half[1] & 0x80) == 0);
    }

    private static byte[] fixed32(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    static byte[] ripemd160(byte[] message) {
        RIPEMD160Digest d = new RIPEMD160Digest();
        d.update(message, 0, message.length);
        byte[] out = new byte[20];
        d.doFinal(out, 0);
        return out;
    }
}
