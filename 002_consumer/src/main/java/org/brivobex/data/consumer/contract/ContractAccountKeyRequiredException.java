/*
 * Signals that the query protocol carries no account private key. It is built only from the
 * BizStatus.requiredContractAccountKey status.
 */
package org.brivobex.data.consumer.contract;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

/**
 * 数据合约的账户私钥未设置异常。
 */
public class ContractAccountKeyRequiredException extends DataQueryException {

    private static final long serialVersionUID = -8353598552492897799L;

    public ContractAccountKeyRequiredException() {
        super(BizStatus.requiredContractAccountKey);
    }

}
