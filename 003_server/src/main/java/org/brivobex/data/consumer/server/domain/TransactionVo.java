/*
 * Adapts a transaction record loaded by RedisTransactionRepository to the Transaction interface.
 * Producer and multi-calc argument arrays are converted once in the constructor, with null entries
 * dropped and shared empty arrays used when the stored array is null; every other getter reads the
 * record on each call. Because use() changes only this in-memory record, a consumed tick reaches
 * Redis only when putTransaction writes the transaction back.
 */
package org.brivobex.data.consumer.server.domain;

import java.util.Arrays;
import java.util.Objects;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.transaction.Transaction;

/**
 * Transaction view over a stored record; counts and times are read straight from it, and use()
 * counts a used tick on it.
 */
class TransactionVo implements Transaction {
    private static final DataProducer[] emptyProducers = new DataProducer[0];
    private static final MultiCalcArgument[] emptyMultiCalcArguments = new MultiCalcArgument[0];

    private final RedisTransactionPo transaction;
    private final DataProducer[] producers;
    private final MultiCalcArgument[] arguments;

    /**
     * A null record throws NullPointerException here, which the repository's ensureTransaction
     * catches, logs and turns into a skipped result.
     */
    TransactionVo(RedisTransactionPo transaction) {
        this.transaction = transaction;
        arguments = ensureArgs(transaction);
        producers = ensureProducers(transaction);
    }

    private MultiCalcArgument[] ensureArgs(RedisTransactionPo po) {
        RedisMultiCalcArgumentPo[] pos = po.multiCalcArgs;
        if (Objects.isNull(pos)) { return emptyMultiCalcArguments; }
        return Arrays.stream(pos).filter(Objects::nonNull)
                .map(d -> new MultiCalcArgument(
                        d.outputName, d.expr, d.inputName, d.inputType)
                ).toArray(MultiCalcArgument[]::new);
    }

    /**
     * Example: stored producers [p1, null] give a single DataProducerVo over p1.
     */
    private DataProducer[] ensureProducers(RedisTransactionPo transaction) {
        RedisDataProducerPo[] pos = transaction.producers;
        if (Objects.isNull(pos)) { return emptyProducers; }
        return Arrays.stream(pos).filter(Objects::nonNull)
                .map(DataProducerVo::new)
                .toArray(DataProducer[]::new);
    }

    @Override
    public String getTransactionId() { return transaction.transactionId; }

    @Override
    public String getContractId() { return transaction.contractId; }

    @Override
    public DataProducer[] getProducers() { return producers; }

    @Override
    public boolean isRequiredAnonymous() { return transaction.requiredAnonymous; }

    @Override
    public String getAnonymousField() { return transaction.anonymousField; }

    @Override
    public int getObfuscateSize() { return transaction.obfuscateSize; }

    @Override
    public boolean isRequiredMulti() { return transaction.requiredMulti; }

    @Override
    public MultiCalcArgument[] getMultiCalcArgs() { return arguments; }

    /**
     * fetchProducerAvailableTransaction picks the transaction with the smallest value here.
     */
    @Override
    public long getCreateTime() { return transaction.createTime; }

    @Override
    public long getExpiredTime() { return transaction.expiredTime; }

    @Override
    public int getTicks() { return transaction.ticks; }

    @Override
    public int getUsedTicks() { return transaction.usedTicks; }

    @Override
    public byte getTransactionMode() { return transaction.transactionMode; }

    /**
     * Increments without comparing against ticks, so e.g. ticks 5 and usedTicks 5 become 6; any
     * limit rests with the caller.
     */
    @Override
    public void use() { transaction.usedTicks++; }
}
