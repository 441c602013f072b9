/*
 * Starts an EosNodeStub and builds a Spring context from EosConfiguration with the node's URL set
 * as eos.http.url, then checks that the EosClient bean reads that node's chain id. A second
 * context without the setting still refreshes, and the failure comes only when the client is first
 * called.
 */
package org.brivobex.eos.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Map;

import org.brivobex.eos.rpc.EosClient;
import org.brivobex.stubs.EosNodeStub;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class EosConfigurationTest {

    @Test
    void beansCallTheNodeNamedByTheSetting() throws IOException {
        try (EosNodeStub node = EosNodeStub.start(0, "../stubs/data/eos-tables.json");
             AnnotationConfigApplicationContext context = context(Map.of("eos.http.url", node.getUrl()))) {
            assertEquals(node.getChainId(), context.getBean(EosClient.class).getChainInfo().getChainId());
        }
        // without the setting there is no address to call
        try (AnnotationConfigApplicationContext context = context(Map.of())) {
            assertThrows(IllegalArgumentException.class, () -> context.getBean(EosClient.class).getChainInfo());
        }
    }

    private static AnnotationConfigApplicationContext context(Map<String, Object> settings) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst gives these settings precedence over any other property source, such as system
        // properties or environment variables.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("settings", settings));
        context.register(EosConfiguration.class);
        context.refresh();
        return context;
    }
}
