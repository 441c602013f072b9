// Stands in for the EOS wallet daemon (keosd): wallets with passwords and imported keys, kept in
// memory, and /v1/wallet/sign_transaction, which signs with secp256k1 as keosd does. EosNodeStub
// serves its paths on the node's port, as EosApiImpl uses one base URL for both.
package org.brivobex.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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

    // ---- key formats: WIF private keys, EOS... / PUB_K1_ public keys, SIG_K1_ signatures ----

    static BigInteger fromWif(String wif) {
        try {
            byte[] b = base58Decode(wif.startsWith("PVT_K1_") ? wif.substring(7) : wif);
            if (wif.startsWith("PVT_K1_") && b.length == 36
                    && Arrays.equals(Arrays.copyOfRange(b, 32, 36), checksumK1(Arrays.copyOf(b, 32)))) {
                return new BigInteger(1, Arrays.copyOf(b, 32));
            }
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
        return base58Encode(concat(b, Arrays.copyOf(EosNodeStub.sha256(EosNodeStub.sha256(b)), 4)));
    }

    /** The 33-byte compressed point of an "EOS..." or "PUB_K1_..." key, its checksum checked. */
    static byte[] publicKeyBytes(String key) {
        boolean k1 = key.startsWith("PUB_K1_");
        try {
            byte[] b = base58Decode(key.substring(k1 ? 7 : 3));
            byte[] point = Arrays.copyOf(b, 33);
            byte[] sum = k1 ? checksumK1(point) : Arrays.copyOf(ripemd160(point), 4);
            if (b.length == 37 && (key.startsWith("EOS") || k1) && Arrays.equals(sum, Arrays.copyOfRange(b, 33, 37))) {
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

    private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    static String base58Encode(byte[] data) {
        StringBuilder s = new StringBuilder();
        BigInteger v = new BigInteger(1, data);
        BigInteger base = BigInteger.valueOf(58);
        while (v.signum() > 0) {
            BigInteger[] qr = v.divideAndRemainder(base);
            s.append(ALPHABET.charAt(qr[1].intValue()));
            v = qr[0];
        }
        for (int i = 0; i < data.length && data[i] == 0; i++) {
            s.append('1');
        }
        return s.reverse().toString();
    }

    static byte[] base58Decode(String text) {
        int zeros = 0;
        while (zeros < text.length() && text.charAt(zeros) == '1') {
            zeros++;
        }
        BigInteger v = BigInteger.ZERO;
        for (int i = 0; i < text.length(); i++) {
            int d = ALPHABET.indexOf(text.charAt(i));
            if (d < 0) {
                throw new IllegalArgumentException("not base58: " + text);
            }
            v = v.multiply(BigInteger.valueOf(58)).add(BigInteger.valueOf(d));
        }
        byte[] b = v.signum() == 0 ? new byte[0] : v.toByteArray();
        int skip = b.length > 1 && b[0] == 0 ? 1 : 0;
        byte[] out = new byte[zeros + b.length - skip];
        System.arraycopy(b, skip, out, zeros, b.length - skip);
        return out;
    }

    // ---- secp256k1 ----

    private static final BigInteger P = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F", 16);
    private static final BigInteger N = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEBAAEDCE6AF48A03BBFD25E8CD0364141", 16);
    private static final BigInteger[] G = {
            new BigInteger("79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798", 16),
            new BigInteger("483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8", 16)};

    private static BigInteger[] add(BigInteger[] a, BigInteger[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        BigInteger l;
        if (a[0].equals(b[0])) {
            if (a[1].add(b[1]).mod(P).signum() == 0) {
                return null;
            }
            l = a[0].pow(2).multiply(BigInteger.valueOf(3)).multiply(a[1].shiftLeft(1).modInverse(P)).mod(P);
        } else {
            l = b[1].subtract(a[1]).multiply(b[0].subtract(a[0]).modInverse(P)).mod(P);
        }
        BigInteger x = l.pow(2).subtract(a[0]).subtract(b[0]).mod(P);
        return new BigInteger[]{x, l.multiply(a[0].subtract(x)).subtract(a[1]).mod(P)};
    }

    private static BigInteger[] multiply(BigInteger k, BigInteger[] point) {
        BigInteger[] r = null;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            r = add(r, r);
            if (k.testBit(i)) {
                r = add(r, point);
            }
        }
        return r;
    }

    static byte[] publicKey(BigInteger key) {
        BigInteger[] q = multiply(key, G);
        byte[] out = new byte[33];
        out[0] = (byte) (q[1].testBit(0) ? 3 : 2);
        System.arraycopy(fixed32(q[0]), 0, out, 1, 32);
        return out;
    }

    /** A canonical compact signature (as the chain accepts) of the digest, as SIG_K1_... */
    String signature(byte[] digest, BigInteger key) {
        BigInteger e = new BigInteger(1, digest);
        while (true) {
            BigInteger k = new BigInteger(1, randomBytes()).mod(N);
            if (k.signum() == 0) {
                continue;
            }
            BigInteger[] r = multiply(k, G);
            BigInteger rx = r[0].mod(N);
            BigInteger s = k.modInverse(N).multiply(e.add(rx.multiply(key))).mod(N);
            if (rx.signum() == 0 || s.signum() == 0) {
                continue;
            }
            int recovery = r[1].testBit(0) ? 1 : 0;
            if (s.compareTo(N.shiftRight(1)) > 0) {
                s = N.subtract(s);
                recovery ^= 1;
            }
            byte[] rb = fixed32(rx);
            byte[] sb = fixed32(s);
            if (!canonical(rb) || !canonical(sb)) {
                continue;
            }
            byte[] sig = concat(new byte[]{(byte) (27 + 4 + recovery)}, concat(rb, sb));
            return "SIG_K1_" + base58Encode(concat(sig, checksumK1(sig)));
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

    // ---- RIPEMD-160 (the key and signature checksums; the JDK has no provider for it) ----

    private static final int[] RL = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 11, 8,
            3, 10, 14, 4, 9, 15, 8, 1, 2, 7, 0, 6, 13, 11, 5, 12, 1, 9, 11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 14, 5, 6, 2,
            4, 0, 5, 9, 7, 12, 2, 10, 14, 1, 3, 8, 11, 6, 15, 13};
    private static final int[] RR = {5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3, 12, 6, 11, 3, 7, 0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 1, 2,
            15, 5, 1, 3, 7, 14, 6, 9, 11, 8, 12, 2, 10, 0, 4, 13, 8, 6, 4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 9, 7, 10, 14,
            12, 15, 10, 4, 1, 5, 8, 7, 6, 2, 13, 14, 0, 3, 9, 11};
    private static final int[] SL = {11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8, 7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 13, 12,
            11, 13, 6, 7, 14, 9, 13, 15, 14, 8, 13, 6, 5, 12, 7, 5, 11, 12, 14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 8, 6, 5, 12,
            9, 15, 5, 11, 6, 8, 13, 12, 5, 12, 13, 14, 11, 8, 5, 6};
    private static final int[] SR = {8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 8, 11, 14, 14, 12, 6, 9, 13, 15, 7, 12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 13, 11,
            9, 7, 15, 11, 8, 6, 6, 14, 12, 13, 5, 14, 13, 13, 7, 5, 15, 5, 8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 12, 5, 15, 8,
            8, 5, 12, 9, 12, 5, 14, 6, 8, 13, 6, 5, 15, 13, 11, 11};
    private static final int[] KL = {0x00000000, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xA953FD4E};
    private static final int[] KR = {0x50A28BE6, 0x5C4DD124, 0x6D703EF3, 0x7A6D76E9, 0x00000000};

    private static int f(int j, int x, int y, int z) {
        switch (j / 16) {
            case 0: return x ^ y ^ z;
            case 1: return (x & y) | (~x & z);
            case 2: return (x | ~y) ^ z;
            case 3: return (x & z) | (y & ~z);
            default: return x ^ (y | ~z);
        }
    }

    static byte[] ripemd160(byte[] message) {
        int padded = ((message.length + 8) / 64 + 1) * 64;
        byte[] m = Arrays.copyOf(message, padded);
        m[message.length] = (byte) 0x80;
        long bits = (long) message.length * 8;
        for (int i = 0; i < 8; i++) {
            m[padded - 8 + i] = (byte) (bits >>> (8 * i));
        }
        int[] h = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
        int[] x = new int[16];
        for (int block = 0; block < padded; block += 64) {
            for (int i = 0; i < 16; i++) {
                int o = block + 4 * i;
                x[i] = (m[o] & 0xff) | (m[o + 1] & 0xff) << 8 | (m[o + 2] & 0xff) << 16 | (m[o + 3] & 0xff) << 24;
            }
            int al = h[0], bl = h[1], cl = h[2], dl = h[3], el = h[4];
            int ar = h[0], br = h[1], cr = h[2], dr = h[3], er = h[4];
            for (int j = 0; j < 80; j++) {
                int t = Integer.rotateLeft(al + f(j, bl, cl, dl) + x[RL[j]] + KL[j / 16], SL[j]) + el;
                al = el; el = dl; dl = Integer.rotateLeft(cl, 10); cl = bl; bl = t;
                t = Integer.rotateLeft(ar + f(79 - j, br, cr, dr) + x[RR[j]] + KR[j / 16], SR[j]) + er;
                ar = er; er = dr; dr = Integer.rotateLeft(cr, 10); cr = br; br = t;
            }
            int t = h[1] + cl + dr;
            h[1] = h[2] + dl + er;
            h[2] = h[3] + el + ar;
            h[3] = h[4] + al + br;
            h[4] = h[0] + bl + cr;
            h[0] = t;
        }
        byte[] out = new byte[20];
        for (int i = 0; i < 20; i++) {
            out[i] = (byte) (h[i / 4] >>> (8 * (i % 4)));
        }
        return out;
    }
}
