/*
 * A transaction bound to a DataContract: each default method answers a Transaction query by
 * reading the same property from getContract(). An implementation therefore only needs to supply
 * the contract, the transaction id and the create time. Nothing is cached here, so every call goes
 * back to getContract().
 */
package org.brivobex.data.consumer.transaction;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.multi.MultiCalcArgument;

public interface ContractTransaction extends Transaction {
	
	/**
	 * Must not return null, since every default method below dereferences it.
	 */
	public DataContract getContract();
	
	default public String getContractId() {
		return this.getContract().getContractId();
	}
	
	default public DataProducer[] getProducers() {
		return this.getContract().getProducers();
	}
	
	default public boolean isRequiredAnonymous() {
		return this.getContract().isRequiredAnonymous();
	}
	
	default public String getAnonymousField() {
		return this.getContract().getAnonymousField();
	}
	
	default public int getObfuscateSize() {
		return this.getContract().getObfuscateSize();
	}
	
	default public boolean isRequiredMulti() {
		return this.getContract().isRequiredMulti();
	}
	
	default public MultiCalcArgument[] getMultiCalcArgs() {
		return this.getContract().getMultiCalcArgs();
	}
	
}
