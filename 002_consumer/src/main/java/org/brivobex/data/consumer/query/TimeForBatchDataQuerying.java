/*
 * Batch querying for time-package transactions: it runs the full batch flow but skips the check on
 * previous transactions, and is registered under packageTime.
 */
package org.brivobex.data.consumer.query;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.transaction.TransactionMode;
import org.brivobex.data.consumer.transaction.TransactionRepository;

/**
 * <p>交易包按时间 查询
 */
class TimeForBatchDataQuerying extends BatchDataQuerying {
    /**
     * 时间包模式不检查之前的交易
     */
    @Override
    protected void resolveCheckPreviousTransaction(DataProducer[] producers
            , TransactionRepository repository
            , BatchDataQuerying.VirtualContractTransaction transaction
            , DataContract contract
            , DataQueryProtocol protocol) {
        // Empty override: no check on earlier transactions is made in this mode.
        return ;
    }

    @Override
    protected TransactionMode supportTransactionMode() {
        // Sends protocols with the packageTime code to this instance through DataQuerying's mode
        // map.
        return TransactionMode.packageTime ;
    }
}
