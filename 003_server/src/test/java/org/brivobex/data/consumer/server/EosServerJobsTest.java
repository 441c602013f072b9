package org.brivobex.data.consumer.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;
import org.brivobex.data.consumer.BizStatus;
import org.brivobex.eos.crypto.EosSignatureProcessor;
import org.brivobex.eos.crypto.KeyFormatTransformer;
import org.brivobex.stubs.EosNodeStub;
import org.brivobex.stubs.ProducerStub;
import org.brivobex.utils.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The server with contract.resolver blank: contracts are read from the EOS node stand-in (the tables of
 * eos-tables.json under fresh contract names), whose producer rows point at two producer stand-ins.
 * The anonymous test runs before the multi-party one (both ask the same contract), the chain is stopped last.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "contract.resolver=")
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EosServerJobsTest {

    private static final String plain = unique("plain");
    private static final String anon = unique("anon");
    private static ProducerStub a;
    private static ProducerStub b;
    private static EosNodeStub eos;

    /**
     * Pads the prefix with random letters a to z (the bound 'z' + 1 is exclusive) to exactly
     * twelve characters. For example, "plain" (5 characters) gets 7 letters, such as
     * "plainqwkzrtx". Twelve such letters fit the name rule that the node stub's writeName
     * enforces, and the randomness stops keys from earlier runs from matching.
     */
    private static String unique(String prefix) {
        return prefix + new Random().ints(12 - prefix.length(), 'a', 'z' + 1)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append);
    }

    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets each stub take a free port. A DynamicPropertySource runs before the context
        // is built, so the stubs are already up when the server starts.
        a = ProducerStub.start(0, "producer-a.json");
        b = ProducerStub.start(0, "producer-b.json");
        String tables = new String(EosNodeStub.class.getResourceAsStream("/eos-tables.json").readAllBytes(), UTF_8);
        // Only the quoted JSON strings "plain" and "anonmulti" are replaced. The data file's
        // contract entries therefore take the fresh names, while longer strings that contain those
        // words stay unchanged.
        eos = EosNodeStub.start(0, tables.replace("\"plain\"", '"' + plain + '"').replace("\"anonmulti\"", '"' + anon + '"'));
        eos.setProducerUri("producera", a.getUri());
        eos.setProducerUri("producerb", b.getUri());
        registry.add("contract.api", eos::getUrl);
    }

    @AfterAll
    static void stopStandIns(@Autowired StringRedisTemplate redis) {
        a.close();
        b.close();
        eos.close();
        redis.delete(redis.keys(plain + "-*"));
        redis.delete(redis.keys(anon + "-*"));
    }

    @Autowired
    private TestRestTemplate http;
    @Autowired
    private StringRedisTemplate redis;
    @Value("${consumer.key}")
    private String consumerKey;

    /**
     * The body carries only the contract id and the idNo argument, with no transactionId, and the
     * reply is read as a plain Map.
     */
    private Map<?, ?> query(String contractId, String idNo) {
        return http.postForObject("/query/1", Map.of("contractId", contractId, "args", Map.of("idNo", idNo)), Map.class);
    }

    @Test
    @Order(1)
    void anonymousQueryAsksOnlyTheProducersHoldingTheValue() {
        Map<?, ?> answer = query(anon, "ID1002");
        assertEquals(0, answer.get("code"), String.valueOf(answer));
        assertEquals(Map.of("loanAmount", 300.0, "loanCount", 1, "overdueDays", 0.0), answer.get("data"));
        // producera alone was given a transaction for the query; producerb, offered decoys only, was not asked
        assertFalse(redis.keys(anon + "-producera-*").isEmpty());
        assertEquals(Set.of(), redis.keys(anon + "-producerb-*"));

        Map<?, ?> nobody = query(anon, "ID9999");
        // ID9999 is held by no producer, so the answer is code -1 with the requiredDataProducer
        // message instead of data.
        assertEquals(-1, nobody.get("code"));
        assertEquals(BizStatus.requiredDataProducer.getMsg(), nobody.get("error"));
    }

    @Test
    @Order(2)
    void multiPartyQueryAnswersTheCombinedValues() {
        Map<?, ?> answer = query(anon, "ID1001");
        assertEquals(0, answer.get("code"), String.valueOf(answer));
        // SUM of 1200.5 and 800.25, SUM of 2 and 1, AVG of 10 and 20
        assertEquals(Map.of("loanAmount", 2000.75, "loanCount", 3, "overdueDays", 15.0), answer.get("data"));
    }

    @Test
    @Order(3)
    void plainContractFromTheChainWithSignedTransactionsIsKeptForWhenTheChainIsDown() throws Exception {
        Map<?, ?> answer = query(plain, "ID1001");
        assertEquals(0, answer.get("code"), String.valueOf(answer));
        // The plain contract answers a list with one entry per producer, unlike the single
        // combined map returned for the anonymous contract.
        assertEquals(Set.of("producera", "producerb"), producersOf(answer));
        assertTrue(redis.hasKey(plain + "-contract"));

        // Only transactions whose first action targets the plain contract are checked, because the
        // node also holds the ones pushed for the anonymous contract.
        List<JSONObject> pushed = eos.getPushed().stream()
                .filter(t -> plain.equals(t.getJSONObject("transaction").getJSONArray("actions").getJSONObject(0).getString("account")))
                .collect(Collectors.toList());
        assertFalse(pushed.isEmpty());
        // The EOS-format public key derived from the consumer's WIF key; each signature below must
        // verify against it.
        String publicKey = new KeyFormatTransformer().fromWifToEosKey(consumerKey);
        for (JSONObject t : pushed) {
            // signed over sha256(chain id, the transaction's binary form, 32 zero bytes) with consumer.key
            byte[] digest = DigestUtils.sha256(HexFormat.of().parseHex(eos.getChainId() + t.getString("packed_trx") + "00".repeat(32)));
            assertTrue(new EosSignatureProcessor().verifyHash(digest, t.getJSONArray("signatures").getString(0), publicKey));
        }

        // Waits until two reads taken 500 ms apart agree. With sizes 3, 5, 5, n becomes 3, then 5,
        // and the loop stops when the third read equals n, so the node is not closed while pushes
        // are still arriving.
        for (int n = -1; n != eos.getPushed().size(); Thread.sleep(500)) {
            n = eos.getPushed().size(); // the stock top-up behind the query pushes until it has settled
        }
        eos.close();
        // With the node closed, the answer can only come from the contract copy that was kept in
        // Redis under plain + "-contract".
        assertEquals(Set.of("producera", "producerb"), producersOf(query(plain, "ID1001")));
    }

    private static Set<Object> producersOf(Map<?, ?> answer) {
        return ((List<?>) answer.get("data")).stream().map(d -> ((Map<?, ?>) d).get("producer")).collect(Collectors.toSet());
    }
}
