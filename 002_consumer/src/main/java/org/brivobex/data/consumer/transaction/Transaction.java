/*
 * Defines the data a consumer-side transaction exposes and decides whether it can still be used.
 * isValid picks its test from getTransactionMode: byTicks compares used ticks against ticks,
 * byTimestamp compares getExpiredTime with DateUtils.unixSec(), and any other mode passes. The
 * defaults give byTicks mode, one tick, none used and a use() that changes nothing, so a type that
 * overrides none of them is always valid.
 */
package org.brivobex.data.consumer.transaction;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.utils.DateUtils;

public interface Transaction {
	
	public final static byte byTimestamp = 0;
	public final static byte byTicks = 1;
	
	public String getTransactionId();
	
	public String getContractId();
	
	public DataProducer[] getProducers();
	
	public boolean isRequiredAnonymous();
	
	public String getAnonymousField();
	
	public int getObfuscateSize();
	
	public boolean isRequiredMulti();
	
	public MultiCalcArgument[] getMultiCalcArgs();
	
	public long getCreateTime();
	
	/**
	 * Only timestamp mode has an expiry: for example, create time 1000 and 2 ticks give 1000 + 2 *
	 * 86400 = 173800. Every other mode returns -1.
	 */
	default public long getExpiredTime() {
		return byTimestamp == this.getTransactionMode() ?
				this.getCreateTime() + this.getTicks() * 86400 : -1;
	}
	
	default public int getTicks() {
		return 1;
	}
	
	default public int getUsedTicks() {
		return 0;
	}
	
	default public void use() {
	}
	
	default public byte getTransactionMode() {
		return byTicks;
	}
	
	default public boolean isValid() {
		byte m = this.getTransactionMode();
		int ticks = this.getTicks();
		if(byTicks == m)
			return ticks > this.getUsedTicks() ? true : false;
		else if(byTimestamp == m) {
			long expired = this.getExpiredTime();
			// -1 means there is no expiry, so the transaction stays valid.
			if(-1 == expired)
				return true;
			return expired > DateUtils.unixSec() ? true : false;
		}
		return true;
	}
	
}
