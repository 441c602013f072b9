/*
 * Drives DataQueryProtocol.query against TestContract, a DataContract with one producer and a
 * given array of package modes. The contract records each transaction it is asked to push. The
 * producer's service URI points at a port that was closed just before, and the checks look only at
 * the pushed transactions, which show the package mode and size the query chose. No matching
 * package and an undefined mode array each raise their own exception.
 */
package org.brivobex.data.consumer.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryClient;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.transaction.ContractTransaction;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionMode;
import org.brivobex.data.consumer.transaction.TransactionPackageMode;
import org.brivobex.data.consumer.transaction.TransactionPackageModeNoFoundException;
import org.brivobex.data.consumer.transaction.TransactionPackageModeUndefinedException;
import org.junit.jupiter.api.Test;

/**
 * The package a query buys is the contract's package of the query's mode with the protocol's tick count;
 * the transaction pushed for each producer carries that package.
 */
class PackageModeChoiceTest {

    /**
     * Filled by TestContract.pushTransaction and read by the test. JUnit's default per-method
     * lifecycle gives each test a new instance, so the list starts empty.
     */
    private final List<Transaction> pushed = new ArrayList<>();

    private Object query(TransactionPackageMode[] modes, TransactionMode mode, int ticks) throws Exception {
        int closedPort;
        // Opening and at once closing a ServerSocket on port 0 yields a port number with nothing
        // listening on it.
        try (ServerSocket s = new ServerSocket(0)) { closedPort = s.getLocalPort(); }
        DataContract contract = new TestContract(modes, "http://127.0.0.1:" + closedPort);
        DataQueryProtocol p = DataQueryClient.newProtocol("consumer1", "")
                .setDataContractHandler((id, protocol) -> contract)
                .setTransactionTicks(ticks);
        return p.query(mode, "c1", null, Map.of());
    }

    @Test
    void theModeAndTickCountPickThePackage() throws Exception {
        // Two packages share mode 1 and differ only in size, so the tick count must pick between
        // them. As the assertions show, packageTicks matches mode byte 1 and packageTime matches
        // 0.
        TransactionPackageMode[] modes = {
                new TransactionPackageMode((byte) 1, 1), new TransactionPackageMode((byte) 1, 100),
                new TransactionPackageMode((byte) 0, 30)};
        query(modes, TransactionMode.packageTicks, 100);
        query(modes, TransactionMode.packageTime, 30);
        // One push per query, each contract having a single producer.
        assertEquals(2, pushed.size());
        assertEquals(1, pushed.get(0).getTransactionMode());
        assertEquals(100, pushed.get(0).getTicks());
        assertEquals(0, pushed.get(1).getTransactionMode());
        assertEquals(30, pushed.get(1).getTicks());

        // packageTime with 1 tick matches nothing, because mode 0 exists only with 30. A null
        // array raises the separate undefined-mode exception instead.
        assertThrows(TransactionPackageModeNoFoundException.class, () -> query(modes, TransactionMode.packageTime, 1));
        assertThrows(TransactionPackageModeUndefinedException.class, () -> query(null, TransactionMode.packageTicks, 1));
    }

    private final class TestContract implements DataContract {
        private final TransactionPackageMode[] modes;
        private final DataProducer producer;

        TestContract(TransactionPackageMode[] modes, String uri) {
            this.modes = modes;
            this.producer = new DataProducer() {
                public String getAccountName() { return "producer1"; }
                public boolean isAuth() { return true; }
                public String getServiceUri() { return uri; }
            };
        }

        public String getContractId() { return "c1"; }
        public DataProducer[] getProducers() { return new DataProducer[] {producer}; }
        /**
         * Anonymous narrowing and multi calculation are both off, with no anonymous field and an
         * empty argument array.
         */
        public boolean isRequiredAnonymous() { return false; }
        public String getAnonymousField() { return null; }
        public int getObfuscateSize() { return 0; }
        public boolean isRequiredMulti() { return false; }
        public MultiCalcArgument[] getMultiCalcArgs() { return new MultiCalcArgument[0]; }
        /**
         * Appends to the test's list, which is how the assertions see the chosen package.
         */
        public void pushTransaction(Transaction transaction, DataQueryProtocol protocol) { pushed.add(transaction); }
        public void finishTransaction(DataProducer producer, Transaction transaction, DataQueryProtocol protocol) { }
        public ContractTransaction[] fetchAll(DataQueryProtocol protocol) { return new ContractTransaction[0]; }
        public TransactionPackageMode[] getPackageModes() { return modes; }
        public boolean canPushTransaction() { return true; }
    }
}
