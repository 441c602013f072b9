// Stands in for the EOS node (nodeos: the /v1/chain, /v1/history and /v1/account_history APIs) and,
// on the same port, the wallet (keosd: /v1/wallet, see EosWalletStub). A plain stand-in, not a
// chain: blocks are counted from the clock, contract tables come from a data file, and pushed
// transactions are kept as they come, with their signatures, which it does not verify.
package org.brivobex.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.spongycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paths under /v1 (bodies and replies are nodeos's JSON shapes, with the field names that
 * org.brivobex.eos.domain reads):
 * <ul>
 * <li>chain/get_info: chain_id (fixed, or the data file's), head_block_num counting up one block per 500 ms,
 * last_irreversible_block_num/_id (two blocks behind), head_block_time, limits.</li>
 * <li>chain/get_block {block_num_or_id}: id (first 4 bytes = number), block_num, ref_block_prefix (bytes 8-11 of
 * the id, little endian), previous, timestamp, and the kept transactions of that block.</li>
 * <li>chain/get_table_rows {code, scope, table[, limit]}: {rows, more}, rows from the data file's
 * tables.code.scope.table.</li>
 * <li>chain/get_account {account_name}, chain/get_abi {account_name}, chain/get_code {account_name, code_as_wasm}.</li>
 * <li>chain/abi_json_to_bin {code, action, args}: {binargs}, the hex of the args' JSON text (this stand-in's
 * encoding); chain/abi_bin_to_json {code, action, binargs}: {args}, the reverse.</li>
 * <li>chain/push_transaction {transaction, signatures, compression}: keeps it; transaction_id is the sha256 of the
 * transaction's EOS binary form; eosio's newaccount, updateauth, setcode and setabi take effect.</li>
 * <li>history/get_transaction {id}, history/get_actions {account_name, pos, offset},
 * account_history/get_key_accounts {public_key}: {account_names}.</li>
 * </ul>
 * Failures answer HTTP 500 {"code":500,"message":...,"error":{"code","name","what","details":[{message,file,
 * line_number,method}]}}; an unknown path answers 404 in the same shape.
 * The data file: {"chain_id": hex, "accounts": {name: public key}, "abis": {account: abi}, "tables": {code: {scope:
 * {table: [rows]}}}}.
 */
public final class EosNodeStub implements AutoCloseable {

    /** A failure answered in the node's error body. */
    static final class Failure extends RuntimeException {
        final int code;
        final String name;

        Failure(int code, String name, String message) {
            super(message);
            this.code = code;
            this.name = name;
        }
    }

    static final String DEFAULT_CHAIN_ID = "b109ad1430849311b5c59d6ec4d3dc0d0dda75e15d10b6974e328b20b41f54f6";
    private static final long FIRST_BLOCK = 70000;
    private static final long BLOCK_MILLIS = 500;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    private final long start = System.currentTimeMillis() / 1000 * 1000;
    private final String chainId;
    private final JSONObject tables;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, Object> abis = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    private final List<JSONObject> actions = new ArrayList<>();
    private final EosWalletStub wallet = new EosWalletStub();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "eos-node-stub");
        t.setDaemon(true);
        return t;
    });

    private EosNodeStub(int port, JSONObject data) throws IOException {
        chainId = data.containsKey("chain_id") ? data.getString("chain_id") : DEFAULT_CHAIN_ID;
        tables = data.containsKey("tables") ? data.getJSONObject("tables") : new JSONObject();
        if (data.containsKey("accounts")) {
            data.getJSONObject("accounts").forEach((name, key) ->
                    accounts.put(name, newAccount(authority(String.valueOf(key)), authority(String.valueOf(key)))));
        }
        if (data.containsKey("abis")) {
            abis.putAll(data.getJSONObject("abis"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the node on 127.0.0.1:port (0 = any free port); data is the tables file's JSON text, its path, or its
     * name on the classpath ("eos-tables.json").
     */
    public static EosNodeStub start(int port, String data) throws IOException {
        return new EosNodeStub(port, JSON.parseObject(ProducerStub.load(data), Feature.OrderedField));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL EosApiImpl takes, e.g. http://127.0.0.1:8888/v1 */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/v1";
    }

    public String getChainId() {
        return chainId;
    }

    /** What was pushed, oldest first: {id, block_num, block_time, transaction, signatures, compression, packed_trx, traces}. */
    public synchronized List<JSONObject> getPushed() {
        return JSON.parseArray(JSON.toJSONString(transactions), JSONObject.class);
    }

    /** Points the producer account's row in acntstats' stats table at uri. */
    public synchronized void setProducerUri(String account, String uri) {
        JSONObject scope = child(child(tables, "acntstats"), account);
        JSONArray rows = scope.getJSONArray("stats");
        if (rows == null || rows.isEmpty()) {
            rows = new JSONArray();
            rows.add(new JSONObject(true).fluentPut("name", account).fluentPut("certification_status", 2));
            scope.put("stats", rows);
        }
        rows.forEach(row -> ((JSONObject) row).put("service_url", uri));
    }

    /** Locks every wallet (keosd's lock_all), e.g. before a test unlocks one. */
    public synchronized void lockAllWallets() {
        wallet.lockAll();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** args: port, data file, then any number of producer=uri overrides. */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: EosNodeStub <port> <eos-tables.json> [producer-account=uri ...]");
            System.exit(2);
        }
        EosNodeStub stub = start(Integer.parseInt(args[0]), args[1]);
        for (int i = 2; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            stub.setProducerUri(kv[0], kv[1]);
        }
        System.out.println("EOS node and wallet listening on " + stub.getUrl() + ", chain id " + stub.chainId);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        Object reply;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object body = text.isBlank() ? null : JSON.parse(text, Feature.OrderedField);
            synchronized (this) {
                reply = path.startsWith("/v1/") ? route(path.substring(3), body) : null;
            }
            if (reply == null) {
                status = 404;
                reply = error(404, "Not Found", new Failure(0, "exception", "Unknown Endpoint"), path);
            }
        } catch (Failure f) {
            status = 500;
            reply = error(500, "Internal Service Error", f, path);
        } catch (RuntimeException e) {
            status = 500;
            // Any other runtime error, whatever its cause, is reported as parse_error_exception
            // code 4, whereas nodeos names the actual exception.
            reply = error(500, "Internal Service Error", new Failure(4, "parse_error_exception", "Parse Error: " + e), path);
        }
        // whole objects where one is used twice (nodeos's JSON has no "$ref")
        byte[] out = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject error(int status, String message, Failure f, String path) {
        JSONObject detail = new JSONObject(true).fluentPut("message", f.getMessage()).fluentPut("file", "EosNodeStub.java")
                .fluentPut("line_number", 1).fluentPut("method", path);
        JSONArray details = new JSONArray();
        details.add(detail);
        JSONObject error = new JSONObject(true).fluentPut("code", f.code).fluentPut("name", f.name)
                .fluentPut("what", f.getMessage()).fluentPut("details", details);
        return new JSONObject(true).fluentPut("code", status).fluentPut("message", message).fluentPut("error", error);
    }

    private Object route(String path, Object body) {
        switch (path) {
            case "/chain/get_info": return info();
            case "/chain/get_block": return block(object(body).get("block_num_or_id"));
            case "/chain/get_table_rows": return tableRows(object(body));
            case "/chain/get_account": return account(object(body).getString("account_name"));
            case "/chain/get_abi": return abi(object(body).getString("account_name"));
            case "/chain/get_code": return code(object(body).getString("account_name"));
            case "/chain/abi_json_to_bin":
                return new JSONObject(true).fluentPut("binargs", hex(dataBytes(object(body).getJSONObject("args"))));
            case "/chain/abi_bin_to_json": return abiBinToJson(object(body).getString("binargs"));
            case "/chain/push_transaction": return push(object(body));
            case "/history/get_transaction": return transaction(object(body).getString("id"));
            case "/history/get_actions": return actions(object(body));
            case "/account_history/get_key_accounts": return keyAccounts(object(body).getString("public_key"));
            default: return path.startsWith("/wallet/") ? wallet.handle(path, body) : null;
        }
    }

    private static JSONObject object(Object body) {
        if (body instanceof JSONObject) {
            return (JSONObject) body;
        }
        throw new Failure(4, "parse_error_exception", "the body must be a JSON object");
    }

    // ---- blocks ----

    private long head() {
        return FIRST_BLOCK + (System.currentTimeMillis() - start) / BLOCK_MILLIS;
    }

    private long lastIrreversible() {
        return Math.max(FIRST_BLOCK, head() - 2);
    }

    private String blockTime(long num) {
        return TIME.format(Instant.ofEpochMilli(start + (num - FIRST_BLOCK) * BLOCK_MILLIS));
    }

    private byte[] blockIdBytes(long num) {
        // nodeos hashes the block header and then overwrites the first four bytes with the block
        // number. This stub hashes only the chain id and the number text, so an id reflects
        // nothing inside the block. The number still fills bytes 0 to 3, big endian: block 70000
        // gives an id starting 00011170.
        byte[] id = sha256((chainId + "/" + num).getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 4; i++) {
            id[i] = (byte) (num >>> (24 - 8 * i));
        }
        return id;
    }

    private long refBlockPrefix(long num) {
        byte[] id = blockIdBytes(num);
        return (id[8] & 0xffL) | (id[9] & 0xffL) << 8 | (id[10] & 0xffL) << 16 | (id[11] & 0xffL) << 24;
    }

    private JSONObject info() {
        long head = head();
        long lib = lastIrreversible();
        // The server version and the cpu and net limits are constants here, whereas nodeos reports
        // its build version and limits that move with chain usage.
        return new JSONObject(true).fluentPut("server_version", "stub").fluentPut("chain_id", chainId)
                .fluentPut("head_block_num", head).fluentPut("last_irreversible_block_num", lib)
                .fluentPut("last_irreversible_block_id", hex(blockIdBytes(lib))).fluentPut("head_block_id", hex(blockIdBytes(head)))
                .fluentPut("head_block_time", blockTime(head)).fluentPut("head_block_producer", "eosio")
                .fluentPut("virtual_block_cpu_limit", 200000000).fluentPut("virtual_block_net_limit", 1048576000)
                .fluentPut("block_cpu_limit", 200000).fluentPut("block_net_limit", 1048576);
    }

    private JSONObject block(Object numOrId) {
        long num = -1;
        if (numOrId instanceof Number) {
            num = ((Number) numOrId).longValue();
        } else if (numOrId instanceof String && ((String) numOrId).matches("\\d{1,18}")) {
            num = Long.parseLong((String) numOrId);
        } else if (numOrId instanceof String && ((String) numOrId).matches("[0-9a-f]{64}")) {
            num = Long.parseLong(((String) numOrId).substring(0, 8), 16);
            num = hex(blockIdBytes(num)).equals(numOrId) ? num : -1;
        }
        if (num < FIRST_BLOCK || num > head()) {
            throw new Failure(3100002, "unknown_block_exception", "Could not find block: " + numOrId);
        }
        JSONArray trxs = new JSONArray();
        for (JSONObject t : transactions) {
            if (t.getLongValue("block_num") == num) {
                JSONObject trx = new JSONObject(true).fluentPut("id", t.get("id")).fluentPut("signatures", t.get("signatures"))
                        .fluentPut("compression", "none").fluentPut("packed_context_free_data", "")
                        .fluentPut("context_free_data", new JSONArray()).fluentPut("packed_trx", t.get("packed_trx"))
                        .fluentPut("transaction", t.get("transaction"));
                trxs.add(new JSONObject(true).fluentPut("status", "executed").fluentPut("cpu_usage_us", 100)
                        .fluentPut("net_usage_words", t.getString("packed_trx").length() / 16 + 1).fluentPut("trx", trx));
            }
        }
        String zeros = hex(new byte[32]);
        // The Merkle roots are all zeros, and producer, confirmed and schedule_version are fixed.
        // nodeos computes those roots from the block's contents and also returns a
        // producer_signature, which this reply lacks.
        return new JSONObject(true).fluentPut("timestamp", blockTime(num)).fluentPut("producer", "eosio")
                .fluentPut("confirmed", 0).fluentPut("previous", num > FIRST_BLOCK ? hex(blockIdBytes(num - 1)) : zeros)
                .fluentPut("transaction_mroot", zeros).fluentPut("action_mroot", zeros).fluentPut("schedule_version", 0)
                .fluentPut("new_producers", null).fluentPut("header_extensions", new JSONArray())
                .fluentPut("transactions", trxs).fluentPut("block_extensions", new JSONArray())
                .fluentPut("id", hex(blockIdBytes(num))).fluentPut("block_num", num).fluentPut("ref_block_prefix", refBlockPrefix(num));
    }

    // ---- tables, accounts, code ----

    private static JSONObject child(JSONObject parent, String key) {
        if (!(parent.get(key) instanceof JSONObject)) {
            parent.put(key, new JSONObject(true));
        }
        return parent.getJSONObject(key);
    }

    private JSONObject tableRows(JSONObject q) {
        JSONObject byScope = tables.getJSONObject(q.getString("code"));
        JSONObject byTable = byScope == null ? null : byScope.getJSONObject(q.getString("scope"));
        JSONArray rows = byTable == null || byTable.getJSONArray(q.getString("table")) == null
                ? new JSONArray() : byTable.getJSONArray(q.getString("table"));
        // nodeos defaults a missing limit to 10 rows. Here a missing or zero limit returns every
        // row, rows always start at the first, and lower_bound, upper_bound, index_position,
        // key_type and reverse are ignored, with no next_key in the reply.
        int limit = q.getIntValue("limit");
        boolean more = limit > 0 && rows.size() > limit;
        return new JSONObject(true).fluentPut("rows", more ? rows.subList(0, limit) : rows).fluentPut("more", more);
    }

    private static JSONObject authority(String key) {
        JSONArray keys = new JSONArray();
        keys.add(new JSONObject(true).fluentPut("key", key).fluentPut("weight", 1));
        return new JSONObject(true).fluentPut("threshold", 1).fluentPut("keys", keys)
                .fluentPut("accounts", new JSONArray()).fluentPut("waits", new JSONArray());
    }

    private JSONObject newAccount(Object owner, Object active) {
        JSONArray permissions = new JSONArray();
        permissions.add(new JSONObject(true).fluentPut("perm_name", "owner").fluentPut("parent", "").fluentPut("required_auth", owner));
        permissions.add(new JSONObject(true).fluentPut("perm_name", "active").fluentPut("parent", "owner").fluentPut("required_auth", active));
        return new JSONObject(true).fluentPut("created", TIME.format(Instant.now())).fluentPut("permissions", permissions);
    }

    private JSONObject knownAccount(String name) {
        JSONObject a = accounts.get(name);
        if (a == null) {
            throw new Failure(0, "exception", "unknown key (eosio::chain::name): " + name);
        }
        return a;
    }

    private JSONObject account(String name) {
        JSONObject a = knownAccount(name);
        JSONObject limit = new JSONObject(true).fluentPut("used", 0).fluentPut("available", 1000000).fluentPut("max", 1000000);
        // RAM usage is a fixed base of 3000 plus the code's byte count (half its hex length), and
        // the quotas, weights and limits are constants. nodeos reports measured values instead.
        int ramUsage = 3000 + (codes.containsKey(name) ? codes.get(name).length() / 2 : 0);
        // privileged follows only from the name starting with eosio, not from setpriv as on a real
        // chain, and last_code_update stays at the epoch until a setcode is pushed here.
        return new JSONObject(true).fluentPut("account_name", name).fluentPut("head_block_num", head())
                .fluentPut("head_block_time", blockTime(head())).fluentPut("privileged", name.startsWith("eosio"))
                .fluentPut("last_code_update", a.containsKey("code_update") ? a.getString("code_update") : "1970-01-01T00:00:00")
                .fluentPut("created", a.getString("created")).fluentPut("ram_quota", 100000).fluentPut("net_weight", 10000)
                .fluentPut("cpu_weight", 10000).fluentPut("net_limit", limit).fluentPut("cpu_limit", limit)
                .fluentPut("ram_usage", ramUsage).fluentPut("permissions", a.get("permissions"))
                .fluentPut("total_resources", new JSONObject(true).fluentPut("owner", name)
                        .fluentPut("net_weight", "1.0000 SYS").fluentPut("cpu_weight", "1.0000 SYS").fluentPut("ram_bytes", 100000))
                .fluentPut("self_delegated_bandwidth", null).fluentPut("refund_request", null).fluentPut("voter_info", null);
    }

    private JSONObject abi(String name) {
        JSONObject r = new JSONObject(true).fluentPut("account_name", name);
        if (abis.containsKey(name)) {
            r.put("abi", abis.get(name));
        }
        return r;
    }

    private JSONObject code(String name) {
        String code = codes.get(name);
        return abi(name).fluentPut("code_hash", hex(code == null ? new byte[32] : sha256(dataBytes(code))))
                .fluentPut("wast", "").fluentPut("wasm", code == null ? "" : code);
    }

    private JSONObject keyAccounts(String publicKey) {
        String wanted = hex(EosWalletStub.publicKeyBytes(publicKey));
        JSONArray names = new JSONArray();
        accounts.forEach((name, a) -> {
            for (Object p : a.getJSONArray("permissions")) {
                for (Object k : ((JSONObject) p).getJSONObject("required_auth").getJSONArray("keys")) {
                    String key = ((JSONObject) k).getString("key");
                    if (!names.contains(name) && (publicKey.equals(key) || wanted.equals(keyHex(key)))) {
                        names.add(name);
                    }
                }
            }
        });
        return new JSONObject(true).fluentPut("account_names", names);
    }

    private static String keyHex(String key) {
        try {
            return hex(EosWalletStub.publicKeyBytes(key));
        } catch (Failure e) {
            return key;
        }
    }

    // ---- action data: this stand-in's ABI encoding is the hex of the args' JSON text ----

    private static byte[] dataBytes(Object data) {
        if (data == null) {
            return new byte[0];
        }
        if (data instanceof String && ((String) data).matches("([0-9a-fA-F]{2})*")) {
            return unhex((String) data);
        }
        return (data instanceof String ? (String) data : JSON.toJSONString(data)).getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject decodeData(Object data) {
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        try {
            return JSON.parseObject(new String(dataBytes(data), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JSONObject abiBinToJson(String binargs) {
        JSONObject args = binargs == null ? null : decodeData(binargs);
        if (args == null) {
            throw new Failure(3015014, "pack_exception", "binargs is not hex of a JSON object (this stand-in's encoding)");
        }
        return new JSONObject(true).fluentPut("args", args);
    }

    // ---- transactions ----

    private JSONObject push(JSONObject q) {
        JSONObject trx = q.getJSONObject("transaction");
        JSONArray signatures = q.getJSONArray("signatures");
        if (trx == null) {
            throw new Failure(4, "parse_error_exception", "the body has no transaction");
        }
        if (signatures == null || signatures.isEmpty()) {
            throw new Failure(3090003, "unsatisfied_authorization", "transaction declares authority but does not have signatures for it");
        }
        // Only the reference block is validated. Unlike nodeos, an expired or far-future
        // expiration is accepted, and the same transaction pushed twice is kept twice instead of
        // failing as a duplicate.
        long head = head();
        long refBlock = head - ((head - trx.getLongValue("ref_block_num")) & 0xFFFF);
        if (refBlock < FIRST_BLOCK || refBlockPrefix(refBlock) != trx.getLongValue("ref_block_prefix")) {
            throw new Failure(3040007, "invalid_ref_block_exception", "Transaction's reference block did not match");
        }
        byte[] packed = pack(trx);
        JSONArray acts = trx.getJSONArray("actions") == null ? new JSONArray() : trx.getJSONArray("actions");
        for (Object a : acts) {
            JSONObject data = decodeData(((JSONObject) a).get("data"));
            if (isSystem(a, "newaccount") && data != null && accounts.containsKey(data.getString("name"))) {
                throw new Failure(3050001, "account_name_exists_exception", "Cannot create account named "
                        + data.getString("name") + ", as that name is already taken");
            }
        }
        String id = hex(sha256(packed));
        long num = head;
        JSONArray traces = new JSONArray();
        for (Object a : acts) {
            traces.add(trace((JSONObject) a, id, num));
            apply((JSONObject) a);
        }
        transactions.add(new JSONObject(true).fluentPut("id", id).fluentPut("block_num", num)
                .fluentPut("block_time", blockTime(num)).fluentPut("transaction", trx).fluentPut("signatures", signatures)
                .fluentPut("compression", q.getString("compression") == null ? "none" : q.getString("compression"))
                .fluentPut("packed_trx", hex(packed)).fluentPut("traces", traces));
        // cpu_usage_us and elapsed are fixed, and net_usage_words is worked out from the packed
        // transaction's length, whereas nodeos measures these per transaction.
        JSONObject receipt = new JSONObject(true).fluentPut("status", "executed").fluentPut("cpu_usage_us", 100)
                .fluentPut("net_usage_words", packed.length / 8 + 1);
        JSONObject processed = new JSONObject(true).fluentPut("id", id).fluentPut("block_num", num)
                .fluentPut("block_time", blockTime(num)).fluentPut("receipt", receipt).fluentPut("elapsed", 100)
                .fluentPut("net_usage", packed.length).fluentPut("scheduled", false).fluentPut("action_traces", traces)
                .fluentPut("except", null);
        return new JSONObject(true).fluentPut("transaction_id", id).fluentPut("processed", processed);
    }

    private JSONObject trace(JSONObject act, String id, long num) {
        long global = actions.size() + 1;
        String receiver = act.getString("account");
        long recv = actions.stream().filter(x -> receiver.equals(x.getJSONObject("act").getString("account"))).count() + 1;
        JSONArray authSequence = new JSONArray();
        JSONArray auths = act.getJSONArray("authorization") == null ? new JSONArray() : act.getJSONArray("authorization");
        auths.forEach(au -> authSequence.add(new JSONArray().fluentAdd(((JSONObject) au).getString("actor")).fluentAdd(global)));
        JSONObject receipt = new JSONObject(true).fluentPut("receiver", receiver)
                .fluentPut("act_digest", hex(sha256(dataBytes(act.get("data"))))).fluentPut("global_sequence", global)
                .fluentPut("recv_sequence", recv).fluentPut("auth_sequence", authSequence)
                .fluentPut("code_sequence", 1).fluentPut("abi_sequence", 1);
        JSONObject trace = new JSONObject(true).fluentPut("receipt", receipt).fluentPut("act", act).fluentPut("elapsed", 10)
                .fluentPut("cpu_usage", 0).fluentPut("console", "").fluentPut("total_cpu_usage", 0).fluentPut("trx_id", id)
                .fluentPut("inline_traces", new JSONArray());
        actions.add(new JSONObject(true).fluentPut("global_action_seq", global).fluentPut("block_num", num)
                .fluentPut("block_time", blockTime(num)).fluentPut("act", act).fluentPut("action_trace", trace));
        return trace;
    }

    private static boolean isSystem(Object act, String name) {
        return "eosio".equals(((JSONObject) act).getString("account")) && name.equals(((JSONObject) act).getString("name"));
    }

    /** The effects of eosio's account and code actions; other actions are only kept. */
    private void apply(JSONObject act) {
        JSONObject data = decodeData(act.get("data"));
        if (data == null) {
            return;
        }
        // These system actions take effect without the creator, resource and parent-permission
        // checks nodeos makes. For example, updateauth replaces a permission even if the named
        // parent does not exist.
        if (isSystem(act, "newaccount")) {
            accounts.put(data.getString("name"), newAccount(data.get("owner"), data.get("active")));
        } else if (isSystem(act, "updateauth")) {
            JSONArray permissions = knownAccount(data.getString("account")).getJSONArray("permissions");
            permissions.removeIf(p -> data.getString("permission").equals(((JSONObject) p).getString("perm_name")));
            permissions.add(new JSONObject(true).fluentPut("perm_name", data.getString("permission"))
                    .fluentPut("parent", data.getString("parent")).fluentPut("required_auth", data.get("auth")));
        } else if (isSystem(act, "setcode")) {
            codes.put(data.getString("account"), hex(dataBytes(data.get("code"))));
            if (accounts.containsKey(data.getString("account"))) {
                accounts.get(data.getString("account")).put("code_update", TIME.format(Instant.now()));
            }
        } else if (isSystem(act, "setabi")) {
            Object abi = data.get("abi");
            JSONObject decoded = abi instanceof String ? decodeData(abi) : null;
            abis.put(data.getString("account"), decoded == null ? abi : decoded);
        }
    }

    private JSONObject kept(String id) {
        for (JSONObject t : transactions) {
            if (t.getString("id").equals(id)) {
                return t;
            }
        }
        throw new Failure(3040011, "tx_not_found", "Transaction " + id + " not found in history");
    }

    private JSONObject transaction(String id) {
        JSONObject t = kept(id);
        JSONObject packed = new JSONObject(true).fluentPut("signatures", t.get("signatures"))
                .fluentPut("compression", t.get("compression")).fluentPut("packed_context_free_data", "")
                .fluentPut("context_free_data", new JSONArray()).fluentPut("packed_trx", t.get("packed_trx"));
        JSONObject receipt = new JSONObject(true).fluentPut("status", "executed").fluentPut("cpu_usage_us", 100)
                .fluentPut("net_usage_words", t.getString("packed_trx").length() / 16 + 1)
                .fluentPut("trx", new JSONArray().fluentAdd(1).fluentAdd(packed));
        JSONObject signed = new JSONObject(true);
        signed.putAll(t.getJSONObject("transaction"));
        signed.put("signatures", t.get("signatures"));
        signed.put("context_free_data", new JSONArray());
        return new JSONObject(true).fluentPut("id", id)
                .fluentPut("trx", new JSONObject(true).fluentPut("receipt", receipt).fluentPut("trx", signed))
                .fluentPut("block_num", t.get("block_num")).fluentPut("block_time", t.get("block_time"))
                .fluentPut("last_irreversible_block", lastIrreversible()).fluentPut("traces", t.get("traces"));
    }

    private JSONObject actions(JSONObject q) {
        String name = q.containsKey("account_name") ? q.getString("account_name") : q.getString("accountName");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject a : actions) {
            JSONObject act = a.getJSONObject("act");
            boolean authorized = act.getJSONArray("authorization") != null && act.getJSONArray("authorization").stream()
                    .anyMatch(au -> name != null && name.equals(((JSONObject) au).getString("actor")));
            if (authorized || (name != null && name.equals(act.getString("account")))) {
                mine.add(a);
            }
        }
        long pos = q.containsKey("pos") ? q.getLongValue("pos") : -1;
        long offset = q.containsKey("offset") ? q.getLongValue("offset") : -20;
        pos = pos < 0 ? mine.size() - 1 : pos;
        long from = Math.max(0, offset < 0 ? pos + offset : pos);
        long to = Math.min(mine.size() - 1L, offset < 0 ? pos : pos + offset);
        JSONArray out = new JSONArray();
        for (long i = from; i <= to; i++) {
            JSONObject a = mine.get((int) i);
            out.add(new JSONObject(true).fluentPut("global_action_seq", a.get("global_action_seq"))
                    .fluentPut("account_action_seq", i).fluentPut("block_num", a.get("block_num"))
                    .fluentPut("block_time", a.get("block_time")).fluentPut("action_trace", a.get("action_trace")));
        }
        return new JSONObject(true).fluentPut("actions", out).fluentPut("last_irreversible_block", lastIrreversible());
    }

    // ---- the EOS binary form of a transaction (what its id and signatures are computed over) ----

    static byte[] pack(JSONObject trx) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeLittleEndian(out, expirationSeconds(trx.get("expiration")), 4);
        writeLittleEndian(out, trx.getLongValue("ref_block_num"), 2);
        writeLittleEndian(out, trx.getLongValue("ref_block_prefix"), 4);
        writeVarUint(out, trx.containsKey("max_net_usage_words") ? trx.getLongValue("max_net_usage_words") : trx.getLongValue("net_usage_words"));
        writeLittleEndian(out, trx.getLongValue("max_cpu_usage_ms"), 1);
        writeVarUint(out, trx.getLongValue("delay_sec"));
        for (String list : new String[]{"context_free_actions", "actions"}) {
            JSONArray acts = trx.getJSONArray(list) == null ? new JSONArray() : trx.getJSONArray(list);
            writeVarUint(out, acts.size());
            for (Object o : acts) {
                JSONObject act = (JSONObject) o;
                writeName(out, act.getString("account"));
                writeName(out, act.getString("name"));
                JSONArray auths = act.getJSONArray("authorization") == null ? new JSONArray() : act.getJSONArray("authorization");
                writeVarUint(out, auths.size());
                for (Object au : auths) {
                    writeName(out, ((JSONObject) au).getString("actor"));
                    writeName(out, ((JSONObject) au).getString("permission"));
                }
                byte[] data = dataBytes(act.get("data"));
                writeVarUint(out, data.length);
                out.write(data, 0, data.length);
            }
        }
        JSONArray extensions = trx.getJSONArray("transaction_extensions") == null ? new JSONArray() : trx.getJSONArray("transaction_extensions");
        writeVarUint(out, extensions.size());
        for (Object e : extensions) {
            JSONArray pair = (JSONArray) e;
            writeLittleEndian(out, pair.getLongValue(0), 2);
            byte[] data = dataBytes(pair.get(1));
            writeVarUint(out, data.length);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private static long expirationSeconds(Object expiration) {
        if (expiration instanceof Number) {
            return ((Number) expiration).longValue() / 1000;
        }
        String s = String.valueOf(expiration);
        try {
            return LocalDateTime.parse(s.length() > 19 ? s.substring(0, 19) : s).toEpochSecond(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            throw new Failure(3010006, "transaction_type_exception", "Invalid expiration: " + s);
        }
    }

    private static void writeLittleEndian(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >>> (8 * i)) & 0xff);
        }
    }

    private static void writeVarUint(ByteArrayOutputStream out, long value) {
        do {
            int b = (int) (value & 0x7f);
            value >>>= 7;
            out.write(value > 0 ? b | 0x80 : b);
        } while (value > 0);
    }

    private static void writeName(ByteArrayOutputStream out, String name) {
        if (name == null || !name.matches("[.1-5a-z]{0,12}[.1-5a-j]?")) {
            throw new Failure(3010001, "name_type_exception", "Invalid name: " + name);
        }
        long value = 0;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            long symbol = c >= 'a' ? c - 'a' + 6 : c >= '1' ? c - '0' : 0;
            value |= i < 12 ? (symbol & 0x1f) << (64 - 5 * (i + 1)) : symbol & 0x0f;
        }
        writeLittleEndian(out, value, 8);
    }

    // ---- bytes ----

    static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) {
                d.update(p);
            }
            return d.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        return Hex.toHexString(bytes);
    }

    static byte[] unhex(String text) {
        if (text == null || !text.matches("([0-9a-fA-F]{2})*")) {
            throw new Failure(3010000, "chain_type_exception", "Not hex: " + text);
        }
        return Hex.decode(text);
    }
}
