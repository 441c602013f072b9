package org.brivobex.eos.domain.block;

import lombok.Data;

import org.brivobex.eos.domain.transaction.UnSignTransaction;

/**
 * The full "trx" object of a block entry: its id and the transaction body.
 */
@Data
public class BlockTrx {

    private String id;

    /**
     * There is no signatures field, so any signatures in the reply are not kept.
     */
    private UnSignTransaction transaction;
}
