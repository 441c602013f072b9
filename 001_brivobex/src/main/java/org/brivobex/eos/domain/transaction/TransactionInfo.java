/*
 * Maps a transaction lookup result read with fastjson: the id, a nested record holding a receipt
 * and the unsigned transaction, the action traces, and the block number, block time and last
 * irreversible block number.
 */
package org.brivobex.eos.domain.transaction;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.brivobex.eos.json.fastjson.UtcTimeDeserializer;

@Data
public class TransactionInfo {

    private String id;

    private Trx trx;

    private List<TransactionTrace> traces;

    @JSONField(name = "block_num")
    private long blockNum;

    /**
     * The node time has no zone and is read as UTC, without fractional seconds.
     */
    @JSONField(name = "block_time", format = "yyyy-MM-dd'T'HH:mm:ss", deserializeUsing = UtcTimeDeserializer.class)
    private Date blockTime;

    @JSONField(name = "last_irreversible_block")
    private long lastIrreversibleBlock;

    /**
     * Unwraps the nested record and throws NullPointerException when trx was never set.
     */
    public UnSignTransaction getTransaction() {
        return this.trx.getTrx();
    }

    @Data
    private class Trx {
        private Object receipt;
        private UnSignTransaction trx;
    }

}
