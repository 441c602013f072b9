/*
 * Query failure raised when a request gives no usable contract id, carrying the requiredContractId
 * business status.
 */
package org.brivobex.data.consumer.query;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.data.consumer.DataQueryException;

public class DataQueryContractIdRequiredException extends DataQueryException {

	/**
	 * serialVersionUID.<br/>
	 */
	private static final long serialVersionUID = 128655155396884398L;
	
	public DataQueryContractIdRequiredException() {
		super(BizStatus.requiredContractId);
	}

}
