/*
 * A DataQueryException tied to the requiredTransactionTicks status; its message is the status
 * message followed by the ticks value, so 0 gives that message plus "0".
 */
package org.brivobex.data.consumer.transaction;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class TransactionTicksRequiredException extends DataQueryException {

	private static final long serialVersionUID = -7684351672509652363L;

	private TransactionTicksRequiredException(BizStatus status, int ticks) {
		super(status.getCode(), status.getMsg() + String.valueOf(ticks));
	}
	
	public TransactionTicksRequiredException(int ticks) {
		this(BizStatus.requiredTransactionTicks, ticks);
	}
	
}
