/*
 * Stores contracts and transactions in Redis through RedisUtils under dash-joined string keys. A
 * contract sits at contractId-contract; a transaction sits at contractId-account-transactionId,
 * with none for a blank account, and is rewritten under that key plus -eof when stored after it
 * stops being valid. Lookups match wildcard patterns, skip eof keys and load each record into a
 * TransactionVo; a record that fails to load is logged through the protocol's logger and yields
 * null, while putKey failures are rethrown wrapped in DataQueryException.
 */
package org.brivobex.data.consumer.server.domain;

import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.DataContract;
import org.brivobex.data.consumer.server.util.RedisUtils;
import org.brivobex.data.consumer.transaction.Transaction;
import org.brivobex.data.consumer.transaction.TransactionRepository;
import org.brivobex.utils.StringUtils;

@Repository
public class RedisTransactionRepository implements TransactionRepository {
    private static final String keySplit = "-";
    private static final String suffixKeyContract = "contract";
    private static final String keyUndefinedProducerTransaction = "none";
    private static final String suffixKeyTransactionStateEof = "eof";

    @Autowired
    public RedisTransactionRepository(RedisUtils redisUtils) { this.redisUtils = redisUtils; }

    private final RedisUtils redisUtils;

    /**
     * Overwrites whatever is stored at the contract key; e.g. contract c1 is written to
     * c1-contract.
     */
    public void putContract(DataContract contract) {
        try {
            String k = ensureContractKey(contract.getContractId());
            RedisDataContractPo p = new RedisDataContractPo(contract);
            redisUtils.putKey(k, p);
        } catch (Exception cause) {
            throw new DataQueryException(cause);
        }
    }

    /**
     * Any failure, including a null from getKey that makes the DataContractVo constructor throw,
     * is logged through the protocol and returns null instead of throwing.
     */
    public DataContract fetchContract(String contractId, DataQueryProtocol protocol) {
        try {
            String k = ensureContractKey(contractId);
            RedisDataContractPo p = redisUtils.getKey(k, RedisDataContractPo.class);
            return new DataContractVo(p);
        } catch (Exception cause) {
            protocol.getLogger().error(cause);
            return null;
        }
    }

    /**
     * Example: contract c1, account acc, transaction t9 is written to c1-acc-t9 while valid; once
     * isValid is false, c1-acc-t9 is deleted and the record goes to c1-acc-t9-eof. A null producer
     * files it under none.
     */
    public void putTransaction(DataProducer producer, Transaction transaction, DataQueryProtocol protocol) {
        String cid = transaction.getContractId();
        String tid = transaction.getTransactionId();
        String acc = Objects.isNull(producer) ? null : producer.getAccountName();
        String k = ensureProducerTransactionKey(cid, acc, tid, null);
        // a finished transaction moves from its live key to the eof key
        if (!transaction.isValid()) {
            // This removal sits outside the try below, so its failure propagates unwrapped rather
            // than as DataQueryException.
            redisUtils.removeKey(k);
            k = ensureProducerTransactionKey(cid, acc, tid, suffixKeyTransactionStateEof);
        }
        try {
            RedisTransactionPo p = new RedisTransactionPo(transaction);
            redisUtils.putKey(k, p);
        } catch (Exception cause) {
            throw new DataQueryException(cause);
        }
    }

    /**
     * Searches every producer account, e.g. c1-*-t9, and returns the first record that loads, in
     * the order matchKeys yields keys; a transaction held only under an eof key gives null.
     */
    public Transaction fetchOne(String contractId, String transactionId, DataQueryProtocol protocol) {
        String k = ensureAvailableTransactionKey(contractId, transactionId);
        return ensureTransactionStream(k, protocol)
                .findFirst().orElse(null);
    }

    /**
     * Unlike putTransaction, the producer must be non-null here; returns the live transaction with
     * the smallest createTime under e.g. c1-acc-*, or null when none loads.
     */
    public Transaction fetchProducerAvailableTransaction(
            DataProducer producer, DataContract contract, DataQueryProtocol protocol) {
        String k = ensureAvailableProducerTransactionKey(contract.getContractId(), producer.getAccountName());
        return ensureTransactionStream(k, protocol)
                .min(Comparator.comparingLong(Transaction::getCreateTime))
                .orElse(null);
    }

    /**
     * The stream is lazy, so findFirst stops loading after the first good record while min loads
     * them all; a record that fails to load maps to null and is dropped rather than failing the
     * lookup.
     */
    private Stream<Transaction> ensureTransactionStream(String keyPattern, DataQueryProtocol protocol) {
        return redisUtils.matchKeys(keyPattern)
                .stream()
                .filter(StringUtils::isNotNullOrEmpty)
                .filter(StringUtils::isNotNullOrWhitespace)
                .filter(RedisTransactionRepository::isAvailableKey)
                .map(s -> ensureTransaction(s, protocol))
                .filter(Objects::nonNull);
    }

    private Transaction ensureTransaction(String key, DataQueryProtocol protocol) {
        try {
            RedisTransactionPo p = redisUtils.getKey(key, RedisTransactionPo.class);
            return new TransactionVo(p);
        } catch (Exception cause) {
            protocol.getLogger().error(cause);
            return null;
        }
    }

    /**
     * Counts matching keys without the eof ending and without reading their records, so a key
     * whose record would fail to load still counts.
     */
    public int countProducerAvailableTransaction(
            DataProducer producer, DataContract contract, DataQueryProtocol protocol) {
        String k = ensureAvailableProducerTransactionKey(contract.getContractId(), producer.getAccountName());
        return (int) redisUtils.matchKeys(k).stream().filter(RedisTransactionRepository::isAvailableKey).count();
    }

    /**
     * Redis's "*" also matches a "-eof" ending, so the keys matched by an available-transaction
     * pattern include the used-up ones; this keeps the others.
     */
    private static boolean isAvailableKey(String key) {
        return !key.endsWith(keySplit + suffixKeyTransactionStateEof);
    }

    /**
     * The account becomes * to span every producer; since * is not blank it is kept rather than
     * replaced by none.
     */
    private String ensureAvailableTransactionKey(String contractId, String transactionId) {
        return ensureProducerTransactionKey(contractId, "*", transactionId, null);
    }

    private String ensureAvailableProducerTransactionKey(String contractId, String producerAccount) {
        // No suffix; Redis's "*" also matches a "-eof" ending, so the callers keep isAvailableKey.
        return ensureProducerTransactionKey(contractId, producerAccount, null);
    }

    /**
     * The transaction id becomes *, e.g. contract c1 and account acc give c1-acc-*.
     */
    private String ensureProducerTransactionKey(String contractId, String producerAccount, String keySuffix) {
        return ensureProducerTransactionKey(contractId, producerAccount, "*", keySuffix);
    }

    /**
     * A null or blank account becomes none and a null or empty suffix adds nothing; e.g. (c1,
     * null, t9, eof) gives c1-none-t9-eof.
     */
    private String ensureProducerTransactionKey(String contractId, String producerAccount, String transactionId, String keySuffix) {
        if (StringUtils.isNullOrEmpty(producerAccount) || StringUtils.isNullOrWhitespace(producerAccount)) {
            producerAccount = RedisTransactionRepository.keyUndefinedProducerTransaction;
        }
        String s = contractId + RedisTransactionRepository.keySplit + producerAccount + RedisTransactionRepository.keySplit + transactionId;
        if (StringUtils.isNotNullOrEmpty(keySuffix)) {
            s += RedisTransactionRepository.keySplit + keySuffix;
        }
        return s;
    }

    private String ensureContractKey(String contractId) {
        return contractId + RedisTransactionRepository.keySplit + RedisTransactionRepository.suffixKeyContract;
    }
}
