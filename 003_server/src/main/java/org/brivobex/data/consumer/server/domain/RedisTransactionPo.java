/*
 * Mutable stored form of a transaction: the contract settings it runs under plus its create and
 * expiry times, tick counts and mode byte.
 */
package org.brivobex.data.consumer.server.domain;

import java.util.Arrays;

import org.brivobex.data.consumer.transaction.Transaction;

class RedisTransactionPo {
    public String transactionId;
    public String contractId;
    public RedisDataProducerPo[] producers;
    public boolean requiredAnonymous;
    public String anonymousField;
    public int obfuscateSize;
    public boolean requiredMulti;
    public RedisMultiCalcArgumentPo[] multiCalcArgs;
    public long createTime;
    public long expiredTime;
    public int ticks;
    public int usedTicks;
    public byte transactionMode;

    /**
     * Unlike RedisDataContractPo, nulls are not filtered here: a null producer or argument entry,
     * or a null array, throws NullPointerException while copying.
     */
    public RedisTransactionPo(Transaction t) {
        transactionId = t.getTransactionId();
        contractId = t.getContractId();
        producers = Arrays.stream(t.getProducers())
                .map(RedisDataProducerPo::new)
                .toArray(RedisDataProducerPo[]::new);
        requiredAnonymous = t.isRequiredAnonymous();
        anonymousField = t.getAnonymousField();
        obfuscateSize = t.getObfuscateSize();
        requiredMulti = t.isRequiredMulti();
        multiCalcArgs = Arrays.stream(t.getMultiCalcArgs())
                .map(RedisMultiCalcArgumentPo::new)
                .toArray(RedisMultiCalcArgumentPo[]::new);
        createTime = t.getCreateTime();
        expiredTime = t.getExpiredTime();
        ticks = t.getTicks();
        // The used count is copied from the transaction, so a tick counted by TransactionVo.use is
        // kept once putTransaction builds a new record from it.
        usedTicks = t.getUsedTicks();
        transactionMode = t.getTransactionMode();
    }

    public RedisTransactionPo() { }
}
