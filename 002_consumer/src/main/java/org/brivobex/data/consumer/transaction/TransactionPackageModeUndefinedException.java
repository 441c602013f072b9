/*
 * A DataQueryException tied to the requiredTransactionPackageMode status. The caller's text is
 * appended straight onto the status message, with no separator, so any spacing must come from the
 * caller.
 */
package org.brivobex.data.consumer.transaction;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class TransactionPackageModeUndefinedException extends DataQueryException {

	private static final long serialVersionUID = 2434168560570001550L;
	
	private TransactionPackageModeUndefinedException(BizStatus status, String message) {
		super(status.getCode(), status.getMsg() + message);
	}
	
	public TransactionPackageModeUndefinedException(String message) {
		this(BizStatus.requiredTransactionPackageMode, message);
	}
	
}
