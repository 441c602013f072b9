/*
 * Signals that the query protocol carries no account name. It is built only from the
 * BizStatus.requiredContractAccountName status.
 */
package org.brivobex.data.consumer.contract;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

/**
 * 数据合约的账户名未设置异常。
 */
public class ContractAccountNameRequiredException extends DataQueryException {

    private static final long serialVersionUID = -741374099467873737L;

    public ContractAccountNameRequiredException() {
        super(BizStatus.requiredContractAccountName);
    }

}
