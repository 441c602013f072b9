/*
 * Maps the transaction_id and processed JSON keys of a result, keeping processed as a plain
 * string.
 */
package org.brivobex.eos.domain.transaction;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class TransactionResult {

    @JSONField(name = "transaction_id")
    private String transactionId;

    @JSONField(name = "processed")
    private String processed;

}
