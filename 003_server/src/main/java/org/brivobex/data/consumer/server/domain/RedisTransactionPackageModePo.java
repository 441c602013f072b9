/*
 * Stored form of a transaction package mode as its mode byte and size, which DataContractVo turns
 * back into a TransactionPackageMode.
 */
package org.brivobex.data.consumer.server.domain;

import org.brivobex.data.consumer.transaction.TransactionPackageMode;

final class RedisTransactionPackageModePo {
    public byte mode;
    public int size;

    public RedisTransactionPackageModePo() { }

    RedisTransactionPackageModePo(TransactionPackageMode mode) {
        this.mode = mode.getMode();
        this.size = mode.getSize();
    }
}
