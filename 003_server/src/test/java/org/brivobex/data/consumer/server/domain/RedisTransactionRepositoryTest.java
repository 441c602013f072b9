/*
 * Exercises RedisTransactionRepository directly, with no Spring context: the Lettuce factory and
 * template are built by hand once for the class. Small inner implementations of the producer,
 * transaction and contract interfaces supply fixed values. The tests check four things: the keys
 * the repository writes (contract id, then producer account or "none", then transaction id, with
 * an -eof suffix once used up), a stored contract's round trip, available-transaction counting,
 * and the expiry set by RedisUtils.putKey.
 */
package org.brivobex.data.consumer.server.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryClient;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.multi.MultiCalcArgument;
import org.brivobex.data.consumer.server.util.RedisUtils;
import org.brivobex.data.consumer.transaction.ContractTransaction;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionPackageMode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/** Against the Redis on localhost:6379. */
class RedisTransactionRepositoryTest {

    private static LettuceConnectionFactory factory;
    private static StringRedisTemplate redis;
    private static RedisTransactionRepository repository;

    private final String cid = "repo" + System.nanoTime();
    private final DataQueryProtocol protocol = DataQueryClient.newProtocol("consumer1", "");
    private final DataProducer producer = new Producer("producer1");

    @BeforeAll
    static void connect() {
        factory = new LettuceConnectionFactory("localhost", 6379);
        // Both afterPropertiesSet calls are needed outside Spring. They initialise the factory's
        // client and the template's serializers, which a container would otherwise do.
        factory.afterPropertiesSet();
        redis = new StringRedisTemplate(factory);
        redis.afterPropertiesSet();
        repository = new RedisTransactionRepository(new RedisUtils(redis));
    }

    @AfterAll
    static void close() {
        factory.destroy();
    }

    @Test
    void contractIsKeptUnderContractIdContract() {
        DataContract contract = new Contract();
        repository.putContract(contract);
        // putContract takes the id from the contract itself, so the key is cid + "-contract".
        assertTrue(redis.hasKey(cid + "-contract"));

        DataContract stored = repository.fetchContract(cid, protocol);
        // The contract read back keeps the producer's service URI and the single byTicks package
        // of size 100 that Contract supplies.
        assertEquals("http://127.0.0.1:9001", stored.getProducers()[0].getServiceUri());
        assertEquals(100, stored.getPackageModes()[0].getSize());
        // An id with nothing stored gives null rather than an exception.
        assertNull(repository.fetchContract(cid + "x", protocol));
        redis.delete(cid + "-contract");
    }

    @Test
    void aUsedUpTransactionMovesToItsEofKeyAndIsNoLongerAvailable() {
        DataContract contract = new Contract();
        repository.putTransaction(producer, new Tx("t1", 2, 0), protocol);
        repository.putTransaction(null, new Tx("t2", 2, 0), protocol);
        // A producer puts its account into the key (cid-producer1-t1), while a null producer is
        // stored under "none" (cid-none-t2).
        assertEquals(Set.of(cid + "-producer1-t1", cid + "-none-t2"), redis.keys(cid + "-*"));
        // Only t1 counts for producer1; t2, stored under none, does not.
        assertEquals(1, repository.countProducerAvailableTransaction(producer, contract, protocol));
        // fetchOne reaches t2 by contract id and transaction id alone, without naming its
        // producer.
        assertEquals("t2", repository.fetchOne(cid, "t2", protocol).getTransactionId());

        // a stored transaction counts its uses; the second of its two ticks ends it
        Transaction t = repository.fetchProducerAvailableTransaction(producer, contract, protocol);
        // use() is called on the copy read back from Redis, and putTransaction writes the new
        // count back. After one use, the copy fetched again reports 1 used tick.
        t.use();
        repository.putTransaction(producer, t, protocol);
        assertEquals(1, repository.fetchProducerAvailableTransaction(producer, contract, protocol).getUsedTicks());
        t.use();
        // The second use reaches the 2 ticks that Tx was given, so this put moves the entry to its
        // -eof key instead of updating it.
        repository.putTransaction(producer, t, protocol);

        assertFalse(redis.hasKey(cid + "-producer1-t1"));
        assertTrue(redis.hasKey(cid + "-producer1-t1-eof"));
        // Once it sits under its -eof key, the transaction is neither offered nor counted.
        assertNull(repository.fetchProducerAvailableTransaction(producer, contract, protocol));
        assertEquals(0, repository.countProducerAvailableTransaction(producer, contract, protocol));
        redis.delete(redis.keys(cid + "-*"));
    }

    @Test
    void aTimeoutIsTakenInMilliseconds() {
        // 60000 is passed to putKey as the timeout, and the remaining expiry, read back in
        // milliseconds, must exceed 50000.
        new RedisUtils(redis).putKey(cid + "-timed", "v", 60000);
        assertTrue(redis.getExpire(cid + "-timed", TimeUnit.MILLISECONDS) > 50000);
        redis.delete(cid + "-timed");
    }

    private static final class Producer implements DataProducer {
        private final String account;

        Producer(String account) { this.account = account; }

        public String getAccountName() { return account; }
        public boolean isAuth() { return true; }
        public String getServiceUri() { return "http://127.0.0.1:9001"; }
    }

    /**
     * Tx is an inner class, not a static one, so getContractId and getProducers read the test
     * instance's cid and producer.
     */
    private final class Tx implements Transaction {
        private final String id;
        private final int ticks;
        private final int used;

        Tx(String id, int ticks, int used) { this.id = id; this.ticks = ticks; this.used = used; }

        public String getTransactionId() { return id; }
        public String getContractId() { return cid; }
        public DataProducer[] getProducers() { return new DataProducer[] {producer}; }
        public boolean isRequiredAnonymous() { return false; }
        public String getAnonymousField() { return null; }
        public int getObfuscateSize() { return 0; }
        public boolean isRequiredMulti() { return false; }
        public MultiCalcArgument[] getMultiCalcArgs() { return new MultiCalcArgument[0]; }
        /**
         * A fixed creation time; no assertion here depends on it.
         */
        public long getCreateTime() { return 1000; }
        public int getTicks() { return ticks; }
        public int getUsedTicks() { return used; }
    }

    /**
     * Its push, finish and fetchAll methods do nothing. The assertions involve only its id, its
     * producer and its package mode.
     */
    private final class Contract implements DataContract {
        public String getContractId() { return cid; }
        public DataProducer[] getProducers() { return new DataProducer[] {producer}; }
        public boolean isRequiredAnonymous() { return false; }
        public String getAnonymousField() { return null; }
        public int getObfuscateSize() { return 0; }
        public boolean isRequiredMulti() { return false; }
        public MultiCalcArgument[] getMultiCalcArgs() { return new MultiCalcArgument[0]; }
        public void pushTransaction(Transaction transaction, DataQueryProtocol protocol) { }
        public void finishTransaction(DataProducer producer, Transaction transaction, DataQueryProtocol protocol) { }
        public ContractTransaction[] fetchAll(DataQueryProtocol protocol) { return new ContractTransaction[0]; }
        public TransactionPackageMode[] getPackageModes() { return new TransactionPackageMode[] {new TransactionPackageMode(Transaction.byTicks, 100)}; }
    }
}
