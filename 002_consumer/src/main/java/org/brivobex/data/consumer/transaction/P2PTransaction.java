/*
 * A transaction tied to a single producer; getProducers wraps that producer in a new one-element
 * array on each call.
 */
package org.brivobex.data.consumer.transaction;

import org.brivobex.data.consumer.DataProducer;

public interface P2PTransaction extends Transaction {
	
	DataProducer getProducer();
	
	default public DataProducer[] getProducers() {
		return(new DataProducer[] {this.getProducer()});
	}
	
}
