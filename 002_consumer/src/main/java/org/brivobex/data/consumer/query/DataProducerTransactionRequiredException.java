/*
 * Query failure for a producer with no usable transaction; the message is the
 * requiredProducerTransaction status text with the producer's account name appended.
 */
package org.brivobex.data.consumer.query;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryException;

public class DataProducerTransactionRequiredException extends DataQueryException {

	/**
	 * serialVersionUID.<br/>
	 */
	private static final long serialVersionUID = 4089731672521919343L;
	
	/**
	 * Private so the public constructor can fix the status while this one joins code and message.
	 */
	private DataProducerTransactionRequiredException(BizStatus status, DataProducer producer) {
		super(status.getCode(), status.getMsg() + producer.getAccountName());
	}

	public DataProducerTransactionRequiredException(DataProducer producer) {
		this(BizStatus.requiredProducerTransaction, producer);
	}

}
