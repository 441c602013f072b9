/*
 * A stateless id builder shared through defaultBuilder, with build inherited from
 * TransactionIdentityBuilder; the private constructor stops other code from creating more
 * instances.
 */
package org.brivobex.data.consumer.transaction;

public final class TimestampTransactionIdentityBuilder implements TransactionIdentityBuilder {

	public final static TimestampTransactionIdentityBuilder defaultBuilder = new TimestampTransactionIdentityBuilder();
	
	private TimestampTransactionIdentityBuilder() {
		
	}
	
}
