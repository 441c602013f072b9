/*
 * Derives a deterministic ECDSA nonce from a 32-byte digest, private key d and order n through an
 * HMAC-SHA256 chain over the 32-byte buffers K and V. nextK reseeds both from the digest and the
 * key, then steps V once per retry in the RetryCounter, which must be set before nextK is called,
 * and converts the last V to an integer.
 */
package org.brivobex.eos.crypto;

import com.google.common.base.Preconditions;

import java.math.BigInteger;

import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;
import org.brivobex.eos.fc.buffer.FcBuffer;

class EosHMacDSAKCalculator {
    private FcBuffer K;
    private FcBuffer V; //byte数组
    private BigInteger n;
    private byte[] message;
    private BigInteger d;
    private final HmacSha256 hMac;
    private RetryCounter counter;


    protected class HmacSha256 {
        private HMac hMac;

        public HmacSha256(HMac hMac) {
           this.hMac = hMac;
        }

        /**
         * Argument order is data first, then key.
         */
        public FcBuffer hMacSha256(FcBuffer buffer, FcBuffer k)
        {
            hMac.init(new KeyParameter(k.getData()));

            hMac.update(buffer.getData(), 0, buffer.getSize());

            byte[] results = new byte[32]; // SHA-256 output size
            hMac.doFinal(results, 0);

            return new FcBuffer(results);
        }
    }

    public EosHMacDSAKCalculator(Digest digest, final byte[] msg, BigInteger n, BigInteger d) {
        // Digests of any other length raise IllegalArgumentException.
        Preconditions.checkArgument(msg.length == 32, "必须确保输入的是32字节长的摘要");
        this.hMac = new HmacSha256(new HMac(digest));
        this.message = msg;
        this.V = new FcBuffer(32);
        this.K = new FcBuffer(32);
        this.n = n;
        this.d = d;
    }

    public boolean isDeterministic() {
        return true;
    }


    /**
     * Refilling V with 0x01 and K with 0x00 on each call makes every nextK start from the same
     * seed for a given digest and key.
     */
    private void init(){
        FcBuffer hash = new FcBuffer(message);
        V.fill((byte) 0x01);
        K.fill((byte) 0x00);
        FcBuffer x = new FcBuffer(d, 32);
        K = hMac.hMacSha256( FcBuffer.concat(V, new FcBuffer(1), x, hash), K ); // K = hmac(K, concat(V, new Buffer([0]), x, hash))
        V = hMac.hMacSha256(V, K);// V = hmac(K, V)

        FcBuffer one = new FcBuffer(1);
        one.fill((byte) 0x01);
        K = hMac.hMacSha256( FcBuffer.concat(V, one, x, hash), K ); // K = hmac(K, concat(V, new Buffer([1]), x, hash))
        V = hMac.hMacSha256(V, K);// V = hmac(K, V)
    }

    public BigInteger nextK(){
        init();

        BigInteger k = null;
        // After the increase, a count of 1 runs two passes: the first only steps V, the second
        // re-keys K with a zero byte first, and its result is returned.
        counter.increase();
        // each retry derives a further candidate; the last one is returned
        for (int i = 0; i <= counter.getCount(); i++)
        {
            generateKInternally(i!=0);
            k = bitsToInt(V.getData(), n);
        }
        return k;
    }

    private void generateKInternally( final boolean isReinit)
    {
        if ( isReinit )
        {
            K = hMac.hMacSha256(V.concat(new FcBuffer(1)), K);
            V = hMac.hMacSha256(V, K);
        }

        V = hMac.hMacSha256(V, K);
    }

    /**
     * Keeps the top q.bitLength() bits: 32 bytes against a 255-bit q are shifted right by 1.
     */
    public static BigInteger bitsToInt(byte[] t, BigInteger q)
    {
        BigInteger v = new BigInteger(1,t);
        if(t.length * 8 > q.bitLength()) {
            v  = v.shiftRight(t.length*8- q.bitLength());
        }
        return v;
    }

    public void setCounter(RetryCounter counter)
    {
        this.counter = counter;
    }

}
