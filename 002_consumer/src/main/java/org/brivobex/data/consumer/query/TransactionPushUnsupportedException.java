/*
 * Query exception whose code and message come from BizStatus.unsupportedTransactionPush.
 */
package org.brivobex.data.consumer.query;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

/**
 * 不支持交易推送
 */
public class TransactionPushUnsupportedException extends DataQueryException {

    private static final long serialVersionUID = -4092843871087882706L;

    private TransactionPushUnsupportedException(BizStatus status, String message) {
        // Appends the caller's text directly to the status message, with no separator.
        super(status.getCode(), status.getMsg() + message) ;
    }

    public TransactionPushUnsupportedException(String message) {
        this(BizStatus.unsupportedTransactionPush, message) ;
    }
}
