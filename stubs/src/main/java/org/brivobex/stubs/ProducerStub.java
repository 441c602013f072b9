// Stands in for a data producer server, the outside party that answers the SDK's
// POST {uri}/query and POST {uri}/anonymous/query. It serves the records of its own data file.
package org.brivobex.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.spongycastle.util.encoders.Hex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One producer on one loopback port. Its data file is {"producer": name, "records": [{field: value, ...}]}.
 * <ul>
 * <li>POST /query, body {"queryId","contractId","transactionId","parameters":{...},"creator"}: the first record
 * whose fields equal every parameter that names one of its fields (at least one must) is answered as
 * {"code":0,"error":"","data":{record fields..., "producer": name}}; no such record gives data {}.</li>
 * <li>POST /anonymous/query, same body with parameters {field: [md5 hex, ...], "anonymousField": field}:
 * answers {"code":0,"error":"","msg":"","data":[the offered digests equal to md5 of a value it holds]}.</li>
 * </ul>
 * A body that is not such JSON is answered {"code":1,"error":message} (HTTP 200, as the SDK reads the code).
 */
public final class ProducerStub implements AutoCloseable {

    private final String name;
    private final JSONArray records;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "producer-stub");
        t.setDaemon(true);
        return t;
    });

    private ProducerStub(int port, JSONObject data) throws IOException {
        this.name = data.getString("producer");
        this.records = data.getJSONArray("records") == null ? new JSONArray() : data.getJSONArray("records");
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a producer on 127.0.0.1:port (0 = any free port); data is the data file's JSON text, its path, or
     * its name on the classpath (the files of stubs/data are there, e.g. "producer-a.json").
     */
    public static ProducerStub start(int port, String data) throws IOException {
        return new ProducerStub(port, JSON.parseObject(load(data), Feature.OrderedField));
    }

    static String load(String data) throws IOException {
        if (data.trim().startsWith("{")) {
            return data;
        }
        if (Files.exists(Paths.get(data))) {
            return new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8);
        }
        try (InputStream in = ProducerStub.class.getResourceAsStream("/" + data)) {
            if (in == null) {
                throw new IOException("no such data file: " + data);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The service uri to name in a contract, e.g. http://127.0.0.1:9001 */
    public String getUri() {
        return "http://127.0.0.1:" + getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ProducerStub <port> <data file>");
            System.exit(2);
        }
        ProducerStub stub = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("producer " + stub.name + " listening on " + stub.getUri());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"/query".equals(path) && !"/anonymous/query".equals(path)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        JSONObject reply = new JSONObject(true);
        try {
            JSONObject body = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject parameters = body == null ? null : body.getJSONObject("parameters");
            if (parameters == null) {
                throw new IllegalArgumentException("the body has no parameters");
            }
            if ("/query".equals(path)) {
                reply.put("code", 0);
                reply.put("error", "");
                reply.put("data", query(parameters));
            } else {
                reply.put("code", 0);
                reply.put("error", "");
                reply.put("msg", "");
                reply.put("data", anonymousQuery(parameters));
            }
        } catch (RuntimeException e) {
            reply.clear();
            reply.put("code", 1);
            reply.put("error", String.valueOf(e.getMessage()));
            reply.put("msg", String.valueOf(e.getMessage()));
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject query(JSONObject parameters) {
        for (Object o : records) {
            JSONObject record = (JSONObject) o;
            int compared = 0;
            boolean equal = true;
            for (Map.Entry<String, Object> p : parameters.entrySet()) {
                if (record.containsKey(p.getKey())) {
                    compared++;
                    equal &= String.valueOf(record.get(p.getKey())).equals(String.valueOf(p.getValue()));
                }
            }
            if (compared > 0 && equal) {
                JSONObject data = new JSONObject(true);
                data.putAll(record);
                data.put("producer", name);
                return data;
            }
        }
        return new JSONObject();
    }

    private List<String> anonymousQuery(JSONObject parameters) {
        String field = parameters.getString("anonymousField");
        JSONArray offered = field == null ? null : parameters.getJSONArray(field);
        if (offered == null) {
            throw new IllegalArgumentException("the parameters name no anonymousField with offered values");
        }
        List<String> held = new ArrayList<>();
        for (Object o : records) {
            Object value = ((JSONObject) o).get(field);
            if (value != null) {
                held.add(md5(String.valueOf(value)));
            }
        }
        List<String> found = new ArrayList<>();
        for (Object o : offered) {
            if (o != null && held.contains(String.valueOf(o))) {
                found.add(String.valueOf(o));
            }
        }
        return found;
    }

    private static String md5(String text) {
        try {
            return Hex.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
