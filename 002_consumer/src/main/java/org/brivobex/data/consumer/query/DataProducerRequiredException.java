/*
 * Query failure raised when no data producer is available, carrying the requiredDataProducer
 * business status.
 */
package org.brivobex.data.consumer.query;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class DataProducerRequiredException extends DataQueryException {

	/**
	 * serialVersionUID.<br/>
	 */
	private static final long serialVersionUID = 1603655451168637292L;

	public DataProducerRequiredException() {
		super(BizStatus.requiredDataProducer);
	}

}
