/*
 * A DataQueryException for an unsupported transaction mode code. It uses the
 * unsupportedTransactionMode status code, and its message is the status message followed by the
 * mode, so mode 3 appends "3".
 */
package org.brivobex.data.consumer.transaction;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class TransactionModeUnsupportedException extends DataQueryException {

	private static final long serialVersionUID = 1191491915896403647L;
	
	private TransactionModeUnsupportedException(BizStatus status, byte mode) {
		super(status.getCode(), status.getMsg() + String.valueOf(mode));
	}
	
	public TransactionModeUnsupportedException(byte mode) {
		this(BizStatus.unsupportedTransactionMode, mode);
	}

}
