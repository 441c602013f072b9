/*
 * Wraps the two Transaction mode codes as named objects and looks them up by code. packageTicks
 * carries byTicks and packageTime carries byTimestamp. Both match methods search values in order
 * and return null when nothing matches.
 */
package org.brivobex.data.consumer.transaction;

import java.util.Arrays;

public final class TransactionMode {
	
	public final static TransactionMode packageTicks = new TransactionMode(Transaction.byTicks, "packageTicks");
	public final static TransactionMode packageTime = new TransactionMode(Transaction.byTimestamp, "packageTime");
	
	/**
	 * Declared after the two constants so that static initialisation fills it with them rather
	 * than with nulls.
	 */
	private final static TransactionMode[] values = new TransactionMode[] {
			packageTicks, packageTime
	};
	
	private final byte code;
	private final String name;
	
	private TransactionMode(byte code, String name) {
		this.code = code;
		this.name = name;
	}

	public byte getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
	
	public static TransactionMode match(byte mode) {
		return Arrays.stream(values).filter(o -> mode == o.getCode()).findFirst().orElse(null);
	}
	
	/**
	 * Compares against the code as text, so "1" finds packageTicks while "packageTicks" finds
	 * nothing; a null mode throws NullPointerException.
	 */
	public static TransactionMode match(String mode) {
		return Arrays.stream(values).filter(o -> mode.equals(String.valueOf(o.getCode()))).findFirst().orElse(null);
	}
	
}
