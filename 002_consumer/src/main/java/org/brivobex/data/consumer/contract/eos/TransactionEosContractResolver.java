/*
 * Writes and reads order transactions kept in an EOS smart contract. pushTransaction and
 * finishTransaction both start from the same creator and order-id parameters, add their own
 * entries and invoke the createorder or finishorder action under the active permission. fetchAll,
 * which resolveData delegates to, reads the orders table rows for the querying account and wraps
 * each non-null row in a ContractTransactionImpl. Each wrapper looks up its data producers through
 * the shared DataProducerEosContractResolver while it is constructed, so reading n orders makes n
 * producer lookups.
 */
package org.brivobex.data.consumer.contract.eos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.transaction.ContractTransaction;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionPackageMode;
import org.brivobex.eos.domain.table.Row;
import org.brivobex.eos.rpc.EosClient;
import org.brivobex.utils.DigestUtils;
import org.brivobex.utils.JsonUtils;

final class TransactionEosContractResolver extends EosContractResolver<ContractTransaction[]> {
    private static final String tableOrder = "orders";

    private static final String transactionAuthPermission = "active";
    private static final String transactionCreateActionName = "createorder";
    private static final String transactionCommitActionName = "finishorder";

    private static final String parameterCreatorName = "creator";
    private static final String parameterOrderIdName = "order_id";
    private static final String parameterName = "param";
    private static final String parameterProvidersName = "providers";
    private static final String parameterProviderName = "provider";
    private static final String parameterTransactionPackageMode = "mode";

    /**
     * Keys read from each orders table row: the order id, the nested mode map and the numeric
     * creation time.
     */
    private static final String fieldId = "id";
    private static final String fieldOrderMode = "mode";
    private static final String fieldOrderCreateTime = "crt_time";

    /**
     * A zero-length array cannot change, so this one is shared both as the empty result and as the
     * toArray type template; toArray hands back this same array when no row survives.
     */
    private static final ContractTransaction[] emptyTransactions = new ContractTransaction[0];

    private static final DataProducerEosContractResolver dataProducerResolver = DataProducerEosContractResolver.defaultResolver;

    static final TransactionEosContractResolver defaultResolver = new TransactionEosContractResolver();

    /**
     * Creates the order on chain. creator and order_id come from ensureTransactionParameters; then
     * the package mode, the hash of the query parameters and the producer account names are added
     * before createorder is invoked.
     */
    void pushTransaction(Transaction transaction, EosDataContract contract, DataQueryProtocol protocol) {
        Map<String, Object> parameters = ensureTransactionParameters(transaction, protocol);

        //Insert transaction package mode.
        TransactionPackageMode packageMode = new TransactionPackageMode(transaction.getTransactionMode(), transaction.getTicks());
        parameters.put(parameterTransactionPackageMode, packageMode);

        //Insert parameters hash.
        String queryHash = ensureQueryParameters(protocol);
        parameters.put(parameterName, queryHash);

        //Insert data providers.
        String[] producerNames = Arrays.stream(transaction.getProducers())
                .map(DataProducer::getAccountName)
                .toArray(String[]::new);
        parameters.put(parameterProvidersName, producerNames);

        //Commit transaction.
        invokeTransactionAction(transactionCreateActionName, contract.getContractId(), parameters, contract.getClient(), protocol);
    }

    /**
     * Serialises the query parameters to JSON and hashes that text with DigestUtils.sha256, so two
     * queries give the same value only when their JSON text is identical.
     */
    private String ensureQueryParameters(DataQueryProtocol protocol) {
        try {
            String json = JsonUtils.toString(protocol.getQueryParameters());
            return DigestUtils.sha256(json);
        } catch (Exception e) {
            throw new DataQueryException(e);
        }
    }

    /**
     * Finishes the order for one producer: the same creator and order_id as pushTransaction plus
     * that producer's account name, sent through finishorder.
     */
    void finishTransaction(DataProducer producer, Transaction transaction, EosDataContract contract, DataQueryProtocol protocol) {
        Map<String, Object> parameters = ensureTransactionParameters(transaction, protocol);

        //Insert provider.
        parameters.put(parameterProviderName, producer.getAccountName());

        //Commit transaction.
        invokeTransactionAction(transactionCommitActionName, contract.getContractId(), parameters, contract.getClient(), protocol);
    }

    /**
     * Reads the orders table scoped by the querying account name. A null row list gives the shared
     * empty array, and null rows are skipped, so the result can be shorter than the row list.
     */
    ContractTransaction[] fetchAll(EosDataContract contract, DataQueryProtocol protocol) {
        String accountName = ensureAccountName(protocol);
        List<Row> rows = getRows(accountName, contract.getContractId(), tableOrder, contract.getClient());
        if (Objects.isNull(rows)) {
            return emptyTransactions;
        }

        List<ContractTransaction> transactions = new ArrayList<>();
        for (Row row : rows) {
            if (Objects.isNull(row)) {
                continue;
            }

            // Row is passed where a Map is expected, so columns are read by key; a missing or
            // non-numeric crt_time gives -1.
            long createTime = ensureTransactionCreateTime(row);
            transactions.add(new ContractTransactionImpl(createTime, contract, row, protocol));
        }

        return transactions.toArray(emptyTransactions);
    }

    private long ensureTransactionCreateTime(Map context) {
        Object value = context.get(fieldOrderCreateTime);
        if (Objects.nonNull(value) && value instanceof Number) {
            return ((Number)value).longValue();
        }

        return -1L;
    }

    /**
     * A fresh map is built on each call, so entries added for one action never carry over into
     * another.
     */
    private Map<String, Object> ensureTransactionParameters(Transaction transaction, DataQueryProtocol protocol) {
        String accountName = ensureAccountName(protocol);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(parameterCreatorName, accountName);
        parameters.put(parameterOrderIdName, transaction.getTransactionId());

        return parameters;
    }

    private void invokeTransactionAction(String actionName, String contractId, Map<String, Object> parameters, EosClient client, DataQueryProtocol protocol) {
        invokeAction(actionName, contractId, parameters, transactionAuthPermission, client, protocol);
    }

    @Override
    ContractTransaction[] resolveData(EosDataContract contract, DataQueryProtocol protocol) {
        return fetchAll(contract, protocol);
    }

    /**
     * Read-only view of one orders row. Id, mode and producers are all resolved in the
     * constructor, so the getters make no further contract calls.
     */
    private final class ContractTransactionImpl implements ContractTransaction {
        private final EosDataContract contract;
        private final String transactionId;
        private final EosTransactionMode mode;
        private final long createTime;
        private final DataProducer[] producers;

        /**
         * 实例化[ ContractTransactionImpl ]。
         * @param createTime 交易创建时间
         * @param contract 智能合约
         * @param context 当前[ Entry ]执行上下文
         * @param protocol 数据查询时使用的协商协议实例
         */
        ContractTransactionImpl(long createTime, EosDataContract contract, Map context, DataQueryProtocol protocol) {
            this.createTime = createTime;
            this.contract = contract;
            // The id must be read before the producer lookup below, which uses it; it is null when
            // the row has no id entry.
            this.transactionId = ensureTransactionId(context);
            this.mode = ensureTransactionMode(context);
            this.producers = dataProducerResolver.resolveTransactionProducers(this.transactionId, contract, protocol);
        }

        private String ensureTransactionId(Map context) {
            // Any non-null id is turned into text, so a numeric id 42 becomes "42".
            Object v = context.get(fieldId);
            if (Objects.isNull(v)) {
                return null;
            } else {
                return String.valueOf(v);
            }
        }

        private EosTransactionMode ensureTransactionMode(Map context) {
            Object v = context.get(fieldOrderMode);
            // The mode column must itself be a map holding numeric mode and size; anything else,
            // or an incomplete map, leaves mode null.
            if (Objects.nonNull(v) && v instanceof Map) {
                return EosTransactionMode.resolveMode((Map)v);
            } else {
                return null;
            }
        }

        /**
         * 获取交易所属智能合约。
         *
         * @return
         */
        @Override
        public DataContract getContract() {
            return this.contract;
        }

        /**
         * 获取交易唯一标识。
         *
         * @return
         */
        @Override
        public String getTransactionId() {
            return this.transactionId;
        }

        /**
         * 获取交易创建时间。
         *
         * @return
         */
        @Override
        public long getCreateTime() {
            return this.createTime;
        }

        /**
         * 获取交易费用标识。
         *
         * @return
         */
        @Override
        public int getTicks() {
            // -1 marks a row without a usable mode.
            if (Objects.isNull(this.mode)) {
                return -1;
            }

            return this.mode.getSize();
        }

        /**
         * 获取交易打包模式。
         *
         * @return
         */
        @Override
        public byte getTransactionMode() {
            // As in getTicks, -1 marks a missing mode, so a stored mode of -1 cannot be told apart
            // from one that is absent.
            if (Objects.isNull(this.mode)) {
                return -1;
            }

            return this.mode.getMode();
        }

        /**
         * 获取本次交易的所有数据提供方。
         *
         * @return
         */
        @Override
        public DataProducer[] getProducers() {
            return this.producers;
        }
    }
}
