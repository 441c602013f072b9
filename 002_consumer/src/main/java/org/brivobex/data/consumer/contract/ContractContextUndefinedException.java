/*
 * Signals that no contract definition row could be read for a contract ID.
 */
package org.brivobex.data.consumer.contract;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

/**
 * 数据合约的上下文未定义异常。
 */
public class ContractContextUndefinedException extends DataQueryException {

    private static final long serialVersionUID = 7618439621750960831L;

    private ContractContextUndefinedException(BizStatus bizStatus, String contractId) {
        // The message is the status message with the contract ID appended directly, with no
        // separator between them.
        super(bizStatus.getCode(), bizStatus.getMsg() + contractId);
    }

    public ContractContextUndefinedException(String contractId) {
        this(BizStatus.undefinedContractContext, contractId);
    }

}
