/*
 * Signals that the query protocol gives no EOS endpoint URI for a contract. The contract ID is
 * appended directly to the status message.
 */
package org.brivobex.data.consumer.contract.eos;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

/**
 * EOS数据合约URI未定义异常。
 */
public class EosContractUriUndefinedException extends DataQueryException {

    private static final long serialVersionUID = -8555506394406703884L;

    private EosContractUriUndefinedException(BizStatus bizStatus, String contractId) {
        super(bizStatus.getCode(), bizStatus.getMsg() + contractId);
    }

    public EosContractUriUndefinedException(String contractId) {
        this(BizStatus.requiredEosContractUri, contractId);
    }

}
