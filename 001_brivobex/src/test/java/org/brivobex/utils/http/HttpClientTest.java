package org.brivobex.utils.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpClientTest {

    @Test
    void postSendsTheBodyAndReadsTheAnswer() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back from getAddress
        // when the request URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/query", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The answer joins method, Content-Type and body with spaces, so the expected string
            // shows that post sends the bytes as JSON with a UTF-8 charset.
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(body, StandardCharsets.UTF_8);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            String content = HttpClient.getConfig()
                    .post()
                    .getResponse("http://127.0.0.1:" + server.getAddress().getPort() + "/query",
                            "{\"a\":1}".getBytes(StandardCharsets.UTF_8))
                    .getContent();
            assertEquals("POST application/json;charset=utf-8 {\"a\":1}", content);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void getContentDecodesWithTheCharsetOfTheContentType() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", exchange -> {
            // Java's UTF-16 encoder writes a byte-order mark and then big-endian code units.
            // Decoding those bytes as UTF-8 would not give "données", so a match shows the
            // header's charset was used.
            byte[] out = "données".getBytes(StandardCharsets.UTF_16);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-16");
            // An identity Content-Encoding marks the body as sent without compression.
            exchange.getResponseHeaders().set("Content-Encoding", "identity");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            String content = HttpClient.getConfig()
                    .get()
                    .getResponse("http://127.0.0.1:" + server.getAddress().getPort() + "/text")
                    .getContent();
            assertEquals("données", content);
        } finally {
            server.stop(0);
        }
    }
}
