/*
 * Builds DataProducer objects from EOS contract tables. resolveData lists the contract's
 * "providers" table, using the contract ID as both scope and code, and turns each row's account
 * name into a producer. resolveTransactionProducers does the same for the "odridprovs" table,
 * scoped by an order ID. Both rely on ensureProducer, which first looks for the account among the
 * contract's cached producers. If the account is not there, ensureProducer reads the "stats" table
 * of the "acntstats" code, scoped by the account name, and builds a Producer from the first
 * non-null row. The two callers differ on unknown accounts: resolveData skips them, while
 * resolveTransactionProducers throws.
 */
package org.brivobex.data.consumer.contract.eos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.ContractDataProducerNotFoundException;
import org.brivobex.eos.domain.table.Row;
import org.brivobex.eos.rpc.EosClient;

/**
 * EOS数据合约，数据提供者列表数据解析器。
 */
final class DataProducerEosContractResolver extends EosContractResolver<DataProducer[]> {

    private static final String tableProviders = "providers";

    private static final String tableTransactionProviders = "odridprovs";

    private static final String tableContract = "stats";

    private static final String contractProviderCode = "acntstats";

    private static final String fieldAccountName = "name";

    private static final String fieldServiceUri = "service_url";

    private static final String fieldStatus = "certification_status";

    /**
     * The only certification status that isAuth accepts as authenticated.
     */
    private static final byte okAccountStatus = 2;
    /**
     * Stored when the status field is missing or not a Number, so isAuth is false for it.
     */
    private static final byte undefinedAccountStatus = -1;

    /**
     * Shared result returned when an order has no provider rows, so callers never receive null.
     */
    private static final DataProducer[] emptyProducers = new DataProducer[0];

    /**
     * Shared by every EosDataContract. The resolver keeps no per-contract state; each call gets
     * the contract and protocol as arguments.
     */
    static final DataProducerEosContractResolver defaultResolver = new DataProducerEosContractResolver();

    // region DataProducerEosContractResolver's core methods

    @Override
    DataProducer[] resolveData(EosDataContract dataContract, DataQueryProtocol protocol) {
        String contractId = dataContract.getContractId();

        EosClient client = dataContract.getClient();
        // getRows returns null for an empty table, so a contract with no provider rows fails here
        // rather than yielding an empty array.
        List<Row> rows = getRows(contractId, contractId, tableProviders, client);
        if(Objects.isNull(rows)) {
            throw new ContractDataProducerNotFoundException(contractId);
        }

        List<DataProducer> result = new ArrayList<>();
        DataProducer producer;
        for(Row row : rows) {
            if(Objects.isNull(row)) {
                continue;
            }
            Object accountName = row.get(fieldAccountName);
            if(Objects.isNull(accountName)) {
                continue;
            }
            // With isThrow false, an account that has no stats row is left out of the result
            // instead of failing the whole contract. While EosDataContract's constructor runs
            // this, its producers field is still null, so every account is read from the chain.
            producer = ensureProducer(String.valueOf(accountName), dataContract, protocol, false);
            if(Objects.isNull(producer)) {
                continue;
            }
            result.add(producer);
        }

        return result.toArray(new DataProducer[0]);
    }

    /**
     * Resolves one account to a producer, preferring the contract's already loaded producers over
     * a table read. When nothing is found, it either throws ContractDataProducerNotFoundException
     * or returns null, depending on isThrow.
     */
    private final DataProducer ensureProducer(String account, EosDataContract dataContract,
                                              DataQueryProtocol protocol, boolean isThrow) {
        // 优先取内存值
        DataProducer[] cachedProducers = dataContract.getProducers();
        DataProducer producer = null;
        if(Objects.nonNull(cachedProducers)) {
            // Matches the account name exactly. The first producer with an equal name wins, so
            // duplicates later in the array are never returned.
            producer = Arrays.stream(cachedProducers)
                    .filter(x -> account.equals(x.getAccountName()))
                    .findFirst()
                    .orElse(null);
        }
        if(Objects.nonNull(producer)) {
            return producer;
        }

        // The scope is the account name, so each account's stats live in their own scope under the
        // shared acntstats code.
        List<Row> innerRows = getRows(account, contractProviderCode, tableContract, dataContract.getClient());
        if(Objects.isNull(innerRows)) {
            if(isThrow) {
                throw new ContractDataProducerNotFoundException(account);
            }
            return null;
        }

        Row innerRow = innerRows.stream().filter(Objects::nonNull).findFirst().orElse(null);
        if(Objects.isNull(innerRow)) {
            if(isThrow) {
                throw new ContractDataProducerNotFoundException(account);
            }
            return null;
        }

        // The row is used as a field map. Missing name or service fields become null, and a
        // missing status becomes -1.
        return new Producer(innerRow);
    }

    /**
     * Lists the producers recorded for one order. Returns the shared empty array when the order
     * has no rows, and throws if any listed account cannot be resolved.
     */
    DataProducer[] resolveTransactionProducers(String orderId, EosDataContract dataContract,
                                               DataQueryProtocol protocol) {

        List<Row> rows = getRows(orderId, dataContract.getContractId(),
                tableTransactionProviders, dataContract.getClient());
        if(Objects.isNull(rows)) {
            return emptyProducers;
        }
        return rows.stream()
                .filter(Objects::nonNull)
                .map(x -> x.get(fieldAccountName))
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .map(x -> ensureProducer(x, dataContract, protocol, true))
                .toArray(DataProducer[]::new);
    }

    // endregion DataProducerEosContractResolver's core methods

    // region DataProducerEosContractResolver's inner types

    private final class Producer implements DataProducer {

        private final String name;

        private final String service;

        private final byte status;

        /**
         * All three fields are read once from the row map and never change afterwards.
         */
        Producer(Map resultMap) {
            this.name = ensureAccount(resultMap);
            this.service = ensureService(resultMap);
            this.status = ensureStatus(resultMap);
        }

        private String ensureAccount(Map resultMap) {
            Object account = resultMap.get(fieldAccountName);
            if(Objects.isNull(account)) {
                return null;
            }
            return String.valueOf(account);
        }

        private String ensureService(Map resultMap) {
            Object service = resultMap.get(fieldServiceUri);
            if(Objects.isNull(service)) {
                return null;
            }
            return String.valueOf(service);
        }

        /**
         * Only a Number value counts and is narrowed with byteValue. For example, Integer 2 gives
         * 2 and is authenticated, while the String "2" gives -1.
         */
        private byte ensureStatus(Map resultMap) {
            Object status = resultMap.get(fieldStatus);
            if(Objects.isNull(status)) {
                return undefinedAccountStatus;
            }
            if(status instanceof Number) {
                return ((Number) status).byteValue();
            } else {
                return undefinedAccountStatus;
            }
        }

        /**
         * 获取数据生产者的EOS账户名。
         */
        @Override
        public String getAccountName() {
            return this.name;
        }

        /**
         * 获取数据生产者的服务URL。
         */
        @Override
        public String getServiceUri() {
            return this.service;
        }

        /**
         * 判断数据生产者的是否已认证。
         */
        @Override
        public boolean isAuth() {
            // A missing or non-numeric status (-1), or any numeric value other than 2, counts as
            // not certified.
            return okAccountStatus == this.status;
        }

    }

    // endregion DataProducerEosContractResolver's inner types

}
