package org.brivobex.data.consumer.contract;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.transaction.ContractTransaction;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionPackageMode;

/**
 * 数据合约。
 */
public interface DataContract {

    /**
     * 获取合约ID。
     */
    public String getContractId();

    /**
     * 获取数据提供者列表。
     */
    public DataProducer[] getProducers();


    /**
     * 获取是否需要混淆。
     */

    public boolean isRequiredAnonymous();

    /**
     * 获取混淆字段名。
     */
    public String getAnonymousField();

    /**
     * 获取混淆大小。
     */
    public int getObfuscateSize();

    /**
     * 获取是否需要多方计算。
     */
    public boolean isRequiredMulti();

    /**
     * 获取合约多方计算需要的参数对象列表。
     */
    public MultiCalcArgument[] getMultiCalcArgs();

    /**
     * 推送交易。
     *
     * @param transaction 交易负载对象。
     * @param protocol 请求参数主体接口。
     */
    public void pushTransaction(Transaction transaction, DataQueryProtocol protocol);

    /**
     * 创建并完成一个本地交易。
     *
     * @param producer 提供数据的数据生产者。
     * @param transaction 交易负载对象。
     * @param protocol 请求参数主体接口。
     */
    public void finishTransaction(DataProducer producer, Transaction transaction, DataQueryProtocol protocol);

    /**
     * 获取交易列表。
     *
     * @param protocol 请求参数主体接口。
     */
    public ContractTransaction[] fetchAll(DataQueryProtocol protocol);

    /**
     * 获取交易打包策略列表。
     */
    public TransactionPackageMode[] getPackageModes();

    /**
     * 判断交易是否可推送上链。
     */
    default boolean canPushTransaction() {
        // Implementations that cannot push transactions keep this default. The EOS implementation
        // overrides it to return true.
        return false;
    }

}
