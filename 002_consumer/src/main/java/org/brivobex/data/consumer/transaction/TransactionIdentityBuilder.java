/*
 * Makes transaction ids; the default build turns DateUtils.unixNano() into its decimal string.
 */
package org.brivobex.data.consumer.transaction;

import org.brivobex.utils.DateUtils;

public interface TransactionIdentityBuilder {
	
	default public String build() {
		return(String.valueOf(DateUtils.unixNano()));
	}
	
}
