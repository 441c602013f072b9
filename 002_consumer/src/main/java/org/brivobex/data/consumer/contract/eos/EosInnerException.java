/*
 * Wraps an EosException from a chain call into a DataQueryException with the errorEosInner status.
 * The original error is kept for callers that need its details.
 */
package org.brivobex.data.consumer.contract.eos;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.eos.exception.EosException;

/**
 * EOS合约区块链内部异常。
 */
public class EosInnerException extends DataQueryException {

    private static final long serialVersionUID = -6833370016767422501L;

    private final EosException error;

    private EosInnerException(BizStatus bizStatus, EosException error) {
        super(bizStatus, error);
        this.error = error;
    }

    public EosInnerException(EosException error) {
        this(BizStatus.errorEosInner, error);
    }

    /**
     * The same EosException passed to the constructor, which is also passed to the superclass as
     * the cause.
     */
    public EosException getError() {
        return this.error;
    }

}
