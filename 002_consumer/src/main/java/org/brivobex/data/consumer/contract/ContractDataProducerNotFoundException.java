/*
 * Signals that a data producer for a contract, order or account could not be found.
 */
package org.brivobex.data.consumer.contract;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

/**
 * 数据合约的数据生产者未找到异常。
 */
public class ContractDataProducerNotFoundException extends DataQueryException {

    private static final long serialVersionUID = 1001151244390149100L;

    private ContractDataProducerNotFoundException(BizStatus bizStatus, String contractId) {
        // The message is the status message followed directly by the ID, which may be a contract
        // ID or an account name.
        super(bizStatus.getCode(), bizStatus.getMsg() + contractId);
    }

    public ContractDataProducerNotFoundException(String contractId) {
        this(BizStatus.notFoundContractDataProducer, contractId);
    }

}
