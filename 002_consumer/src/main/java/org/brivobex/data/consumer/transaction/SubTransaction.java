/*
 * A transaction that belongs to a larger one and names that parent by its transaction id.
 */
package org.brivobex.data.consumer.transaction;

public interface SubTransaction extends Transaction {

	public String getParentTransactionId();
	
}
