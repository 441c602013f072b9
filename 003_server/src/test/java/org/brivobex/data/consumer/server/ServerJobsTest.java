package org.brivobex.data.consumer.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.brivobex.data.consumer.BizStatus;
import org.brivobex.stubs.ProducerStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The server as it starts, with the mock contract naming two producer stand-ins and the Redis on
 * localhost:6379.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ServerJobsTest {

    private static ProducerStub a;
    private static ProducerStub b;

    @DynamicPropertySource
    static void producers(DynamicPropertyRegistry registry) throws IOException {
        // Inline JSON data rather than a file name: producer pa answers loan 100 for ID1, and pb
        // answers 200.
        a = ProducerStub.start(0, "{\"producer\":\"pa\",\"records\":[{\"idNo\":\"ID1\",\"loan\":100}]}");
        b = ProducerStub.start(0, "{\"producer\":\"pb\",\"records\":[{\"idNo\":\"ID1\",\"loan\":200}]}");
        registry.add("mock.contract.producers", () -> a.getUri() + "," + b.getUri());
    }

    @AfterAll
    static void stopProducers() {
        a.close();
        b.close();
    }

    @Autowired
    private TestRestTemplate http;
    @Autowired
    private StringRedisTemplate redis;

    /**
     * JUnit creates a new instance for each test method, so each test sees a different
     * nanoTime-based id.
     */
    private final String cid = "srv" + System.nanoTime();

    @AfterEach
    void dropKeys() {
        redis.delete(redis.keys(cid + "-*"));
    }

    private Map<?, ?> query(String path, String contractId) {
        return http.postForObject(path, Map.of("contractId", contractId, "args", Map.of("idNo", "ID1")), Map.class);
    }

    private static Set<Object> producersOf(Map<?, ?> answer) {
        assertEquals(0, answer.get("code"), String.valueOf(answer));
        return ((List<?>) answer.get("data")).stream().map(d -> ((Map<?, ?>) d).get("producer")).collect(Collectors.toSet());
    }

    /** The live transaction keys once the stock top-up that runs behind a query has settled. */
    private Set<String> liveTransactionKeys() throws InterruptedException {
        // Polls up to 20 times, 250 ms apart (about 5 s), for two equal, non-empty reads of the
        // keys that have no -eof suffix. If that never happens, it returns the last read, which
        // may be empty or still changing.
        Set<String> last = null;
        for (int i = 0; i < 20; i++) {
            Set<String> now = redis.keys(cid + "-mock.producer-*").stream()
                    .filter(k -> !k.endsWith("-eof")).collect(Collectors.toSet());
            if (now.equals(last) && !now.isEmpty()) { return now; }
            last = now;
            Thread.sleep(250);
        }
        return last;
    }

    @Test
    void packageTicksQueriesBothProducersAndTheNextQueryUsesTheStoredTransactions() throws Exception {
        assertEquals(Set.of("pa", "pb"), producersOf(query("/query/1", cid)));
        assertTrue(redis.hasKey(cid + "-contract"));
        Set<String> stored = liveTransactionKeys();
        assertFalse(stored.isEmpty());

        assertEquals(Set.of("pa", "pb"), producersOf(query("/query/1", cid)));
        // a stored one-tick transaction served it, and its counted use moved it to its eof key
        assertTrue(stored.stream().anyMatch(k -> redis.hasKey(k + "-eof")), String.valueOf(redis.keys(cid + "-*")));
    }

    @Test
    void packageTimeHasNoMockPackageWhileAnUnknownModeFallsBackToTicks() {
        // Path segment 0 asks for the time package mode, and the answer must be an error rather
        // than data.
        Map<?, ?> time = query("/query/0", cid);
        assertEquals(-1, time.get("code"));
        assertTrue(String.valueOf(time.get("error")).endsWith("0 <-> 1"), String.valueOf(time));

        // An unrecognised mode such as x is served like ticks and answers from both producers.
        assertEquals(Set.of("pa", "pb"), producersOf(query("/query/x", cid)));
    }

    @Test
    void aBlankContractIdAnswersCodeMinusOneWithTheMessage() {
        // A contract id of a single space is treated as blank, so the check is not limited to the
        // empty string.
        Map<?, ?> answer = query("/query/1", " ");
        assertEquals(-1, answer.get("code"));
        assertEquals(BizStatus.requiredContractId.getMsg(), answer.get("error"));
    }
}
