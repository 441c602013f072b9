/*
 * A storage contract for data contracts and their transactions. Every method except putContract
 * takes a DataQueryProtocol alongside its keys. Lookups go by contract id and transaction id, or
 * by producer and contract for that producer's available transactions, which can be fetched one at
 * a time or only counted.
 */
package org.brivobex.data.consumer.transaction;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;

public interface TransactionRepository {
	
	public void putTransaction(DataProducer producer, Transaction t, DataQueryProtocol protocol);
	
	public void putContract(DataContract contract);
	
	public DataContract fetchContract(String contractId, DataQueryProtocol protocol);
	
	public Transaction fetchOne(String contractId, String transactionId, DataQueryProtocol protocol);
	
	public Transaction fetchProducerAvailableTransaction(DataProducer producer, DataContract contract, DataQueryProtocol protocol);
	
	public int countProducerAvailableTransaction(DataProducer producer, DataContract contract, DataQueryProtocol protocol);
	
}
