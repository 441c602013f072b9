package org.brivobex.eos.crypto;

/**
 * Counts signing attempts; EosHMacDSAKCalculator raises it before each nonce, so the first nonce
 * is drawn with count 1.
 */
class RetryCounter {
    /**
     * Starts at 0 and only ever grows.
     */
    private int count;

    public void increase() {
        count++;
    }

    public int getCount() {
        return count;
    }
}
