/*
 * A transaction made of sub-transactions, which getTransactions hands back as one array.
 */
package org.brivobex.data.consumer.transaction;

public interface BatchTransaction extends Transaction {
	
	SubTransaction[] getTransactions();
	
}
