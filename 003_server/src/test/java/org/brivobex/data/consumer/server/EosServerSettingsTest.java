/*
 * Starts the server with both contract.resolver and contract.api blank. It checks that a contract
 * never stored in Redis yields code -1 and the undefinedContractContext message followed by the
 * contract id.
 */
package org.brivobex.data.consumer.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.brivobex.data.consumer.BizStatus;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The server reading contracts from the chain with contract.api left blank and no stored copy.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {"contract.resolver=", "contract.api="})
class EosServerSettingsTest {

    @Test
    void aBlankContractApiWithNoStoredCopyAnswersContractNotFound(@Autowired TestRestTemplate http) {
        // The nanoTime suffix gives an id that no earlier run can have stored.
        String cid = "nocopy" + System.nanoTime();
        Map<?, ?> answer = http.postForObject("/query/1", Map.of("contractId", cid, "args", Map.of("idNo", "ID1001")), Map.class);
        assertEquals(-1, answer.get("code"));
        assertEquals(BizStatus.undefinedContractContext.getMsg() + cid, answer.get("error"));
    }
}
