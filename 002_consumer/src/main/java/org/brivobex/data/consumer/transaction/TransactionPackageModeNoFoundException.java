/*
 * A DataQueryException for a mode and size pair that has no matching package mode, using the
 * notFoundTransactionPackageMode status. For mode 1 and size 5, its message is the status message
 * followed by "1 <-> 5".
 */
package org.brivobex.data.consumer.transaction;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class TransactionPackageModeNoFoundException extends DataQueryException {

	private static final long serialVersionUID = 2807534446042601352L;
	
	private TransactionPackageModeNoFoundException(BizStatus status, byte mode, int size) {
		super(status.getCode(), status.getMsg() + String.valueOf(mode) + " <-> " + String.valueOf(size));
	}
	
	public TransactionPackageModeNoFoundException(byte mode, int size) {
		this(BizStatus.notFoundTransactionPackageMode, mode, size);
	}

}
