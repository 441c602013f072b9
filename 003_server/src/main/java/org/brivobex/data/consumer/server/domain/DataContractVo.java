/*
 * Presents a contract record loaded from Redis as a DataContract. The constructor turns the
 * record's producer, multi-calc argument and package-mode arrays into library objects once,
 * dropping null entries and using shared empty arrays when a record array is null; scalar getters
 * read the record on each call. The transaction methods throw UnsupportedOperationException and
 * canPushTransaction returns false, so this view carries contract settings only.
 */
package org.brivobex.data.consumer.server.domain;

import java.util.Arrays;
import java.util.Objects;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.transaction.ContractTransaction;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionPackageMode;

final class DataContractVo implements DataContract {
    /**
     * Zero-length arrays hold nothing to alter, so one instance serves every contract with a
     * missing array.
     */
    private static final DataProducer[] emptyProducers = new DataProducer[0];
    private static final MultiCalcArgument[] emptyMultiCalcArguments = new MultiCalcArgument[0];
    private static final TransactionPackageMode[] emptyTransactionModes = new TransactionPackageMode[0];

    private final RedisDataContractPo contract;
    private final DataProducer[] producers;
    private final MultiCalcArgument[] arguments;
    private final TransactionPackageMode[] modes;

    /**
     * The record must be non-null: each ensure method reads its fields, so a null record throws
     * NullPointerException, which RedisTransactionRepository.fetchContract catches.
     */
    DataContractVo(RedisDataContractPo contract) {
        this.contract = contract;
        producers = ensureProducers(contract);
        arguments = ensureArgs(contract);
        modes = ensureModes(contract);
    }

    /**
     * Example: a stored array [a, null, b] yields two arguments built from a and b, each taking
     * output name, expression, input name and input type in that order.
     */
    private MultiCalcArgument[] ensureArgs(RedisDataContractPo po) {
        RedisMultiCalcArgumentPo[] pos = po.multiCalcArgs;
        if (Objects.isNull(pos)) { return emptyMultiCalcArguments; }
        return Arrays.stream(pos).filter(Objects::nonNull)
                .map(d -> new MultiCalcArgument(
                        d.outputName, d.expr, d.inputName, d.inputType)
                ).toArray(MultiCalcArgument[]::new);
    }

    private DataProducer[] ensureProducers(RedisDataContractPo po) {
        RedisDataProducerPo[] pos = po.producers;
        if (Objects.isNull(pos)) { return emptyProducers; }
        return Arrays.stream(pos).filter(Objects::nonNull)
                .map(DataProducerVo::new)
                .toArray(DataProducer[]::new);
    }

    private TransactionPackageMode[] ensureModes(RedisDataContractPo po) {
        RedisTransactionPackageModePo[] pos = po.modes;
        if (Objects.isNull(pos)) { return emptyTransactionModes; }
        return Arrays.stream(pos).filter(Objects::nonNull)
                .map(m -> new TransactionPackageMode(m.mode, m.size))
                .toArray(TransactionPackageMode[]::new);
    }

    @Override
    public String getContractId() { return contract.contractId; }

    /**
     * Returns the array built in the constructor, not a copy, so a caller that writes into it
     * changes what later calls see.
     */
    @Override
    public DataProducer[] getProducers() { return producers; }

    @Override
    public boolean isRequiredAnonymous() { return contract.requiredAnonymous; }

    @Override
    public String getAnonymousField() { return contract.anonymousField; }

    @Override
    public int getObfuscateSize() { return contract.obfuscateSize; }

    @Override
    public boolean isRequiredMulti() { return contract.requiredMulti; }

    @Override
    public MultiCalcArgument[] getMultiCalcArgs() { return arguments; }

    public void pushTransaction(Transaction transaction, DataQueryProtocol protocol) { throw new UnsupportedOperationException(); }

    public void finishTransaction(DataProducer producer, Transaction transaction, DataQueryProtocol protocol) {
        throw new UnsupportedOperationException();
    }

    public ContractTransaction[] fetchAll(DataQueryProtocol protocol) { throw new UnsupportedOperationException(); }

    @Override
    public TransactionPackageMode[] getPackageModes() { return modes; }

    /**
     * Matches the push method above, which always throws.
     */
    public boolean canPushTransaction() { return false; }
}
