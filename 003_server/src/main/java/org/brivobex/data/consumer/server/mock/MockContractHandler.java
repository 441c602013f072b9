/*
 * Supplies a Spring-managed DataContractHandler whose contracts come from configuration rather
 * than real data: each resolveContract call builds a new contract whose producers are parsed from
 * the comma-separated mock.contract.producers property. The contract asks for no anonymity or
 * multi-calculation, accepts transactions but stores nothing, returns no transactions from
 * fetchAll and offers four fixed tick package modes. All producers share one fixed account name
 * and report themselves authorized, so only the URI taken from the property tells them apart.
 */
package org.brivobex.data.consumer.server.mock;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.contract.DataContractHandler;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.transaction.ContractTransaction;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionMode;
import org.brivobex.data.consumer.transaction.TransactionPackageMode;
import org.brivobex.utils.StringUtils;

@Component
public class MockContractHandler implements DataContractHandler {
    /**
     * Four packageTicks modes with sizes 1, 100, 1000 and 10000; the same static array is handed
     * to every contract, so all callers share one instance.
     */
    private static final TransactionPackageMode[] defaultModes = new TransactionPackageMode[] {
            new TransactionPackageMode(TransactionMode.packageTicks.getCode(), 1),
            new TransactionPackageMode(TransactionMode.packageTicks.getCode(), 100),
            new TransactionPackageMode(TransactionMode.packageTicks.getCode(), 1000),
            new TransactionPackageMode(TransactionMode.packageTicks.getCode(), 10000),
    };

    /**
     * Returned when no producers are configured, so callers get an empty array rather than null.
     */
    private static final DataProducer[] emptyProducers = new DataProducer[0];

    /**
     * Comma-separated producer URIs, where each entry that survives the filter in resolveProducers
     * becomes one producer.
     */
    @Value("${mock.contract.producers}")
    private String contractProducers;

    @Value("${mock.contract.id}")
    private String contractId;

    @Override
    public DataContract resolveContract(String contractId, DataQueryProtocol protocol) {
        return new MockDataContract(contractId, resolveProducers());
    }

    private DataProducer[] resolveProducers() {
        // A null or empty property short-circuits to the shared empty array.
        if (StringUtils.isNullOrEmpty(contractProducers)) {
            return emptyProducers;
        }

        // Splitting a,,b yields a, an empty string and b, and the filter keeps a and b; pieces are
        // not trimmed, so a, b gives a second producer whose URI is " b".
        return Arrays.stream(contractProducers.split(","))
                .filter(StringUtils::isNotNullOrEmpty)
                .map(producerUri -> new MockDataProducer(producerUri))
                .toArray(DataProducer[]::new);
    }

    private final class MockDataContract implements DataContract {
        private final String contractId;
        private final DataProducer[] producers;

        MockDataContract(String contractId, DataProducer[] producers) {
            this.contractId = contractId;
            this.producers = producers;
        }

        @Override
        public String getContractId() {
            return contractId;
        }

        @Override
        public DataProducer[] getProducers() {
            return producers;
        }

        @Override
        public boolean isRequiredAnonymous() {
            return false;
        }

        @Override
        public String getAnonymousField() {
            return null;
        }

        @Override
        public int getObfuscateSize() {
            return 0;
        }

        @Override
        public boolean isRequiredMulti() {
            return false;
        }

        @Override
        public MultiCalcArgument[] getMultiCalcArgs() {
            return new MultiCalcArgument[0];
        }

        /**
         * Push and finish accept any transaction and record nothing, which is why fetchAll has
         * nothing to return.
         */
        @Override
        public void pushTransaction(Transaction transaction, DataQueryProtocol protocol) {

        }

        @Override
        public void finishTransaction(DataProducer producer, Transaction transaction, DataQueryProtocol protocol) {

        }

        @Override
        public ContractTransaction[] fetchAll(DataQueryProtocol protocol) {
            return new ContractTransaction[0];
        }

        @Override
        public TransactionPackageMode[] getPackageModes() {
            return defaultModes;
        }

        @Override
        public boolean canPushTransaction() {
            return true;
        }
    }

    private final class MockDataProducer implements  DataProducer {
        private final String account;
        private final String uri;

        MockDataProducer(String uri) {
            // The account name is the same fixed string for every producer.
            this.account = "mock.producer";
            this.uri = uri;
        }

        @Override
        public String getAccountName() {
            return account;
        }

        @Override
        public String getServiceUri() {
            return uri;
        }

        @Override
        public boolean isAuth() {
            return true;
        }
    }
}
