/*
 * An immutable pair of a transaction mode code and a size, set once in the constructor and only
 * read afterwards.
 */
package org.brivobex.data.consumer.transaction;

public final class TransactionPackageMode {
	
	private final byte mode;
	private final int size;
	
	public TransactionPackageMode(byte mode, int size) {
		this.mode = mode;
		this.size = size;
	}

	public byte getMode() {
		return mode;
	}

	public int getSize() {
		return size;
	}
	
}
