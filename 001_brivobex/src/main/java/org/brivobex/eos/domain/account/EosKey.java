package org.brivobex.eos.domain.account;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A weighted public key of an authority. Natural order is by key text: EOS keys have one length,
 * and the Base58 alphabet is in ASCII order, so this is the order of the key bytes the chain
 * requires.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EosKey implements Serializable, Comparable<EosKey> {

    private String key;

    private int weight;

    /**
     * Weight is ignored, and a null key throws NullPointerException. Equal keys with different
     * weights compare as 0 but are not equal.
     */
    @Override
    public int compareTo(EosKey o) {
        return key.compareTo(o.key);
    }
}
