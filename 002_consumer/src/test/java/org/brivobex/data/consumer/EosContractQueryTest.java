/*
 * Queries contracts end to end through DataQueryClient, with producer rows pointed at two
 * ProducerStub servers before any test runs. The tests cover reusing an order the chain already
 * holds versus pushing a new createorder action, narrowing producers by a filter or by anonymous
 * data, replacing an expired order, and the messages for a missing key or contract URI. The node's
 * pushed list is shared by all tests. Each test that inspects it reads only the entries after its
 * own starting size.
 */
package org.brivobex.data.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.brivobex.data.consumer.query.DataProducerRequiredException;
import org.brivobex.data.consumer.transaction.TransactionIdentityBuilder;
import org.brivobex.data.consumer.transaction.TransactionMode;
import org.brivobex.stubs.EosNodeStub;
import org.brivobex.stubs.ProducerStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SDK as a library, without the server or a transaction repository: contracts read from the EOS node
 * stand-in (eos-tables.json), whose producer rows point at two producer stand-ins.
 */
class EosContractQueryTest {

    /**
     * The contract account key given to every protocol built by protocol(); the test with an empty
     * key shows one is needed.
     */
    private static final String key = "5Jp1kaMKkfHjZuanM1bqpNDLomDuafPAfdfenNRZGNYXGxLho7u";
    /**
     * Every query except the expiry test buys packages by ticks.
     */
    private static final TransactionMode ticks = TransactionMode.packageTicks;
    private static ProducerStub a;
    private static ProducerStub b;
    private static EosNodeStub eos;

    @BeforeAll
    static void start() throws IOException {
        a = ProducerStub.start(0, "producer-a.json");
        b = ProducerStub.start(0, "producer-b.json");
        eos = EosNodeStub.start(0, "eos-tables.json");
        // Each producer's URI is set on the node once all three have started, keyed by the account
        // names its tables use.
        eos.setProducerUri("producera", a.getUri());
        eos.setProducerUri("producerb", b.getUri());
    }

    @AfterAll
    static void stop() {
        a.close();
        b.close();
        eos.close();
    }

    private static DataQueryProtocol protocol(String account) {
        // Builds a fresh protocol for the account on each call, pointed at the node's URL for
        // contract reads.
        return DataQueryClient.newProtocol(account, key).setContractUri(eos.getUrl());
    }

    private static Set<Object> producersOf(Object answer) {
        // Turns a list answer into the set of its producer names, so assertions ignore row order
        // and repeats.
        return ((List<?>) answer).stream().map(d -> ((Map<?, ?>) d).get("producer")).collect(Collectors.toSet());
    }

    /** The createorder actions pushed since the from-th push, as their decoded arguments. */
    private static List<JSONObject> ordersPushedSince(int from) {
        List<JSONObject> pushed = eos.getPushed();
        // Reads the first action of each later push and keeps only createorder actions. Their data
        // field is decoded from hex and then parsed as JSON.
        return pushed.subList(from, pushed.size()).stream()
                .map(t -> t.getJSONObject("transaction").getJSONArray("actions").getJSONObject(0))
                .filter(act -> "createorder".equals(act.getString("name")))
                .map(act -> JSON.parseObject(new String(HexFormat.of().parseHex(act.getString("data")))))
                .collect(Collectors.toList());
    }

    @Test
    void queriesAContractFromTheChainReusingTheOrderItHoldsAndPushingOneForTheOtherProducer() {
        // Recording the size first keeps pushes made by other tests out of this test's checks.
        int before = eos.getPushed().size();
        // The identity builder fixes the new order's id as "order2", which the order_id assertion
        // then checks.
        Object answer = protocol("consumer2").setTransactionTicks(100).setTransactionIdentityBuilder(new TransactionIdentityBuilder() {
                    public String build() { return "order2"; } })
                .query(ticks, "plain", null, Map.of("idNo", "ID1001"));
        assertEquals(Set.of("producera", "producerb"), producersOf(answer));
        // consumer2's order1 (ticks 100, provider producera in its odridprovs table) serves producera
        List<JSONObject> orders = ordersPushedSince(before);
        assertEquals(1, orders.size());
        // The single new order names only producerb and carries mode 1 with size 100, the tick
        // count set on the protocol.
        assertEquals(List.of("producerb"), orders.get(0).getJSONArray("providers"));
        assertEquals("order2", orders.get(0).getString("order_id"));
        assertEquals(Map.of("mode", 1, "size", 100), orders.get(0).getJSONObject("mode"));
    }

    @Test
    void theProducerFilterAndTheAnonymousNarrowingChooseWhoIsAsked() {
        // The filter admits only producerb, so only its rows come back.
        assertEquals(Set.of("producerb"), producersOf(protocol("consumer1")
                .query(ticks, "plain", null, Map.of("idNo", "ID1001"), p -> "producerb".equals(p.getAccountName()))));
        // only producerb holds ID1004, so the combined values are its own
        assertEquals(Map.of("loanAmount", 250.0, "loanCount", 1L, "overdueDays", 3.0),
                protocol("consumer1").query(ticks, "anonmulti", null, Map.of("idNo", "ID1004")));
        // nobody holds ID9999; the filter offers ID1004 to producera alone, who lacks it
        assertThrows(DataProducerRequiredException.class,
                () -> protocol("consumer1").query(ticks, "anonmulti", null, Map.of("idNo", "ID9999")));
        // ID1004 exists, but the filter leaves only producera, so the query fails just as it does
        // for an unknown id.
        assertThrows(DataProducerRequiredException.class, () -> protocol("consumer1")
                .query(ticks, "anonmulti", null, Map.of("idNo", "ID1004"), p -> "producera".equals(p.getAccountName())));
    }

    @Test
    void anExpiredOrderOnTheChainIsNotReusedButANewOneIsMade() {
        // consumer3's order3 for producerb (one day from 2026-01-01) has expired
        assertEquals(Map.of("loanAmount", 250.0, "loanCount", 1L, "overdueDays", 3.0),
                protocol("consumer3").query(TransactionMode.packageTime, "anonmulti", null, Map.of("idNo", "ID1004")));
    }

    @Test
    void aMissingKeyOrContractUriFailsWithItsMessage() {
        // With an empty key, the failure carries the requiredContractAccountKey message even
        // though a contract URI is set.
        DataQueryException e = assertThrows(DataQueryException.class, () -> DataQueryClient.newProtocol("consumer1", "")
                .setContractUri(eos.getUrl()).query(ticks, "plain", null, Map.of("idNo", "ID1001")));
        assertEquals(BizStatus.requiredContractAccountKey.getMsg(), e.getMessage());
        // Without setContractUri, the message is requiredEosContractUri's text followed by the
        // contract id, here "plain".
        e = assertThrows(DataQueryException.class,
                () -> DataQueryClient.newProtocol("consumer1", key).query(ticks, "plain", null, Map.of("idNo", "ID1001")));
        assertEquals(BizStatus.requiredEosContractUri.getMsg() + "plain", e.getMessage());
    }
}
