/*
 * Implements DataContract for an EOS contract reached through one EosClient. The constructor
 * eagerly loads everything read-only, in this order: contract info, multi-party context,
 * producers, then package modes. Each step goes through shared resolver instances, and any failure
 * aborts construction. The getters then serve those stored values without further chain calls.
 * Transaction operations are different: pushTransaction, finishTransaction and fetchAll delegate
 * to the transaction resolver on every call. They pass this contract, for its ID and client, along
 * with the caller's protocol.
 */
package org.brivobex.data.consumer.contract.eos;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.transaction.ContractTransaction;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionPackageMode;
import org.brivobex.eos.rpc.EosClient;

/**
 * 数据合约实现类。
 */
final class EosDataContract implements DataContract {

    /**
     * Shared static resolvers, so all contracts reuse one instance of each and pass their own
     * state in per call.
     */
    private static final DataProducerEosContractResolver producerResolver =
            DataProducerEosContractResolver.defaultResolver;

    private static final EosContractInfoResolver infoResolver =
            EosContractInfoResolver.defaultResolver;

    private static final MultiCalcContextEosContractResolver multiResolver =
            MultiCalcContextEosContractResolver.defaultResolver;

    private static final TransactionPackageModeEosContractResolver transactionPackageResolver =
            TransactionPackageModeEosContractResolver.defaultResolver;

    private static final TransactionEosContractResolver transactionResolver =
            TransactionEosContractResolver.defaultResolver;

    private final String contractId;
    private final EosClient client;

    /**
     * Assigned only in the constructor. It is never null afterwards, because the info resolver
     * throws instead of returning null.
     */
    private EosContractInfo info;

    private EosMultiCalcContext multi;

    private DataProducer[] producers;

    private TransactionPackageMode[] packageModes;

    EosDataContract(String contractId, EosClient client, DataQueryProtocol protocol) {
        this.contractId = contractId;
        this.client = client;
        // Info is resolved first, so a contract without a definition row fails before any other
        // table is read.
        this.info = infoResolver.resolveData(this, protocol);
        this.multi = multiResolver.resolveData(this, protocol);
        // Producers are resolved after info and multi. this.producers is still null at this point,
        // so the producer resolver's cache lookup finds nothing and reads each account from the
        // chain.
        this.producers = producerResolver.resolveData(this, protocol);
        this.packageModes = transactionPackageResolver.resolveData(this, protocol);
    }

    /**
     * 获取合约ID。
     */
    @Override
    public String getContractId() {
        return this.contractId;
    }

    /**
     * 获取数据提供者列表。
     */
    @Override
    public DataProducer[] getProducers() {
        return this.producers;
    }

    /**
     * 获取是否需要数据隐藏。
     */
    @Override
    public boolean isRequiredAnonymous() {
        // Served from the info read at construction. Later changes on the chain are not seen by
        // this object.
        return info.isRequiredAnonymous();
    }

    /**
     * 获取数据隐藏字段名。
     */
    @Override
    public String getAnonymousField() {
        return info.getAnonymousField();
    }

    /**
     * 获取数据隐藏大小。
     */
    @Override
    public int getObfuscateSize() {
        return info.getObfuscateSize();
    }

    /**
     * 获取是否需要多方计算。
     */
    @Override
    public boolean isRequiredMulti() {
        return multi.isRequiredMulti();
    }

    /**
     * 获取合约多方计算需要的参数对象列表。
     */
    @Override
    public MultiCalcArgument[] getMultiCalcArgs() {
        return multi.getMultiCalcArgs();
    }

    /**
     * 推送交易。
     *
     * @param transaction 交易负载对象。
     * @param protocol 请求参数主体接口。
     */
    @Override
    public void pushTransaction(Transaction transaction, DataQueryProtocol protocol) {
        transactionResolver.pushTransaction(transaction, this, protocol);
    }

    /**
     * 创建并完成一个本地交易。
     *
     * @param producer 提供数据的数据生产者。
     * @param transaction 交易负载对象。
     * @param protocol 请求参数主体接口。
     */
    @Override
    public void finishTransaction(DataProducer producer, Transaction transaction, DataQueryProtocol protocol) {
        transactionResolver.finishTransaction(producer, transaction, this, protocol);
    }

    /**
     * 获取交易列表。
     *
     * @param protocol 请求参数主体接口。
     */
    @Override
    public ContractTransaction[] fetchAll(DataQueryProtocol protocol) {
        return transactionResolver.fetchAll(this, protocol);
    }

    /**
     * 获取交易打包策略列表。
     */
    @Override
    public TransactionPackageMode[] getPackageModes() {
        return this.packageModes;
    }

    /**
     * 判断交易是否可推送上链。
     */
    @Override
    public boolean canPushTransaction() {
        // The EOS contract supports pushing transactions, unlike the interface default.
        return true;
    }

    /**
     * Package-private accessors that let the resolvers in this package reach the client and the
     * parsed contract data.
     */
    EosClient getClient() {
        return this.client;
    }

    EosContractInfo getInfo() {
        return this.info;
    }

    EosMultiCalcContext getMulti() {
        return this.multi;
    }

}
