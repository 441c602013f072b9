/*
 * Runs the client's calls end to end against one EosNodeStub, started in start and closed in stop,
 * whose chain and wallet state persist from test to test. Many tests build an UnSignTransaction,
 * sign it with the WIF key and submit it through push, then read it back through getTransaction.
 * The args helper decodes action data with abiBinToJson, while pushed, permission and
 * permissionNames look into the node's record of pushed transactions and account permissions.
 * Other tests point a client at a closed port or at a bare HTTP server, to check that failures
 * surface as EosException.
 */
package org.brivobex.eos.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.primitives.Bytes;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import lombok.Data;
import org.bitcoinj.core.Sha256Hash;
import org.brivobex.eos.crypto.ECKey;
import org.brivobex.eos.crypto.EosSignatureProcessor;
import org.brivobex.eos.crypto.KeyFormatTransformer;
import org.brivobex.eos.domain.ChainInfo;
import org.brivobex.eos.domain.account.Permission;
import org.brivobex.eos.domain.block.BlockTransaction;
import org.brivobex.eos.domain.block.BlockTrx;
import org.brivobex.eos.domain.account.RequiredAuth;
import org.brivobex.eos.domain.json.AbiBinToJson;
import org.brivobex.eos.domain.mortgage.BrivoBexAsset;
import org.brivobex.eos.domain.table.Row;
import org.brivobex.eos.domain.table.TableRow;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.Authorizer;
import org.brivobex.eos.domain.transaction.SignedTransaction;
import org.brivobex.eos.domain.transaction.TransactionInfo;
import org.brivobex.eos.domain.transaction.UnSignTransaction;
import org.brivobex.eos.exception.EosException;
import org.brivobex.eos.factory.ActionsBuilder;
import org.brivobex.eos.fc.helper.BitwiseHelper;
import org.brivobex.eos.rpc.api.EosApiImpl;
import org.brivobex.eos.tablerow.convert.AssetConverter;
import org.brivobex.eos.tablerow.convert.PojoConverter;
import org.brivobex.stubs.EosNodeStub;
import org.brivobex.utils.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every public call of the client against the node and wallet stand-in; each test uses its own
 * accounts and wallets, since they share one stand-in.
 */
class EosClientTest {

    private static final String WIF = "5KQwrPbwdL6PhXujxW37FSSQZ1JiwsST4cqQzDeyXtP79zkvFD3";
    /**
     * PUB is the EOS public key of WIF, the same pair EosSignatureTest asserts.
     */
    private static final String PUB = "EOS6MRyAjQq8ud7hVNYcfnVPJqcVpscN5So8BhtHuGYqET5GDW5CV";
    /**
     * A second key that WIF cannot sign for, used to add a key to a permission and to give a new
     * permission its only key.
     */
    private static final String OTHER_PUB = new KeyFormatTransformer()
            .fromPrivateKeyToEosKey(ECKey.fromPrivate(DigestUtils.sha256("another key".getBytes())));

    private static EosNodeStub node;
    private static EosClient client;

    @BeforeAll
    static void start() throws IOException {
        node = EosNodeStub.start(0, "../stubs/data/eos-tables.json");
        // The client sits on EosApiImpl over real HTTP, not a mock, so requests and JSON mapping
        // are exercised too.
        client = new DefaultEosClient(new EosApiImpl(node.getUrl()));
    }

    @AfterAll
    static void stop() {
        node.close();
    }

    /**
     * Target type for PojoConverter; its single field matches the balance column of an eosio.token
     * accounts row.
     */
    @Data
    public static class Balance {
        private String balance;
    }

    @Test
    void chainReads() {
        ChainInfo info = client.getChainInfo();
        assertEquals(node.getChainId(), info.getChainId());
        // The last irreversible block, fetched by id, must report the number that the chain info
        // gave.
        assertEquals(info.getLastIrreversibleBlockNum(), client.getBlock(info.getLastIrreversibleBlockId()).getBlockNum());
        // the node's block time is UTC, also read on a JVM in another zone (fastjson takes the zone at start)
        TimeZone zone = JSON.defaultTimeZone;
        // JSON.defaultTimeZone is static and shared by all parsing in the JVM. Setting it eight
        // hours off UTC makes a zone-dependent parse visibly wrong, and finally restores it so
        // later tests are unaffected.
        JSON.defaultTimeZone = TimeZone.getTimeZone("GMT+8");
        try {
            long skew = client.getBlock(info.getLastIrreversibleBlockId()).getTimestamp().getTime() - System.currentTimeMillis();
            // The block time is expected to be close to now; a time read in GMT+8 instead of UTC
            // would be eight hours off and fail the one-minute bound.
            assertTrue(Math.abs(skew) < 60_000, "skew " + skew);
        } finally {
            JSON.defaultTimeZone = zone;
        }

        // The memo e1 tags this test's transfer so its decoded arguments can be checked below.
        String id = push(client.transfer("producerb", "consumer1", "2.0000 SYS", "e1", "producerb"));
        TransactionInfo trx = client.getTransaction(id);
        assertEquals("e1", args(trx.getTransaction().getActions().get(0)).get("memo"));
        // Scans the block that history names for the entry with this id; get() fails the test when
        // it is absent.
        BlockTrx inBlock = client.getBlock(trx.getBlockNum()).getTransactions().stream().map(BlockTransaction::getTrx)
                .filter(t -> id.equals(t.getId())).findFirst().get();
        // Actions from history and from the block must be equal, including their data hex.
        assertEquals(trx.getTransaction().getActions(), inBlock.getTransaction().getActions());
        // pos -1 with offset -20 asks for the account's latest actions, and the test expects this
        // transfer to come first.
        assertEquals(id, client.getActions("producerb", -1, -20).getActions().get(0).getActionTrace().getTransactionId());

        assertEquals("transfer", client.getAbi("eosio.token").getJSONObject("abi").getJSONArray("actions").getJSONObject(0).getString("name"));
        assertEquals("eosio.token", client.getCode("eosio.token", true).getAccountName());
        assertEquals(Arrays.asList("owner", "active"), permissionNames("consumer1"));
        // PUB controls consumer1, so the lookup by key must list it, among any other accounts.
        assertTrue(Arrays.asList(client.getAccountsByKey(PUB).getAccountNames()).contains("consumer1"));
        Action transfer = trx.getTransaction().getActions().get(0);
        Map<String, Object> sent = Map.of("from", "producerb", "to", "consumer1", "quantity", "2.0000 SYS", "memo", "e1");
        assertEquals(sent, args(transfer));
        // Round trip: the named arguments packed by abiJsonToBin and unpacked by abiBinToJson give
        // back the same map that the transfer carried.
        assertEquals(sent, client.abiBinToJson(new AbiBinToJson("eosio.token", "transfer",
                client.abiJsonToBin(transfer, sent).getBinargs())).getArgs());

        Row row = client.getTableRow(new TableRow("consumer1", "eosio.token", "accounts")).getRows().get(0);
        // The same row is read two ways: PojoConverter maps the raw text, and AssetConverter
        // splits it into 1000.0 and a unit that keeps its leading space.
        assertEquals("1000.0000 SYS", new PojoConverter<>(Balance.class).convert(row).getBalance());
        assertEquals(1000.0, new AssetConverter().convert(row).getBalance());
        assertEquals(" SYS", new AssetConverter().convert(row).getUnit());
    }

    /**
     * The signed bytes are the chain id, the transaction's binary form and 32 zero bytes, in that
     * order; the stand-in packs what it received on its own, so the signature checks against both.
     */
    @Test
    void signsLocallyAndThroughTheWallet() {
        UnSignTransaction trx = client.transfer("consumer1", "consumer2", "1.0000 SYS", "e2", "consumer1");
        SignedTransaction local = client.signTransactionLocally(trx, WIF);
        // toUnpushedTransaction gives the form pushTransaction takes; the id returned is the
        // node's.
        String id = client.pushTransaction(local.toUnpushedTransaction()).getTransactionId();
        byte[] packed = BitwiseHelper.hexStringToByteArray(pushed(id).getString("packed_trx"));
        // The transaction id is the SHA-256 of the packed bytes the node recorded.
        assertEquals(id, Sha256Hash.of(packed).toString());
        // Rebuilds the signed digest from the node's own packing: chain id bytes, packed bytes,
        // then 32 zero bytes.
        byte[] digest = DigestUtils.sha256(Bytes.concat(BitwiseHelper.hexStringToByteArray(node.getChainId()), packed, new byte[32]));
        EosSignatureProcessor signatures = new EosSignatureProcessor();
        assertTrue(signatures.verifyHash(digest, local.getSignatures().get(0), PUB));
        // The node records the signature list exactly as it was sent.
        assertEquals(Arrays.asList(local.getSignatures().get(0)), pushed(id).getJSONArray("signatures").toJavaList(String.class));

        // The wallet must exist and hold WIF before the client can sign through it.
        client.createWallet("e2");
        client.importPrivateKey("e2", WIF);
        // Signing through the wallet must cover the same digest, so the same verification against
        // PUB applies.
        SignedTransaction remote = client.signTransactionRemotely(trx, WIF);
        assertEquals(trx.getActions(), remote.getActions());
        assertTrue(signatures.verifyHash(digest, remote.getSignatures().get(0), PUB));
    }

    @Test
    void deploysContractFromCodeAndAbiFiles(@TempDir Path dir) throws IOException {
        // Eight bytes: the wasm magic and version 1, which getCode later returns as the hex
        // 0061736d01000000.
        Path code = Files.write(dir.resolve("c.wasm"), new byte[]{0, 'a', 's', 'm', 1, 0, 0, 0});
        // A minimal ABI with a version and no structs; the text is ASCII, so the default charset
        // gives the same bytes.
        Path abi = Files.write(dir.resolve("c.abi"), "{\"version\":\"eosio::abi/1.1\",\"structs\":[]}".getBytes());

        // Without a key the client only builds the transaction: setcode first, then setabi.
        assertEquals(Arrays.asList("setcode", "setabi"), names(client.deployContract("consumer2", code.toString(), abi.toString(), "consumer2").getActions()));
        // With WIF the client also signs and pushes, which returns an id.
        assertNotNull(client.deployContract("consumer2", code.toString(), abi.toString(), "consumer2", WIF).getTransactionId());
        assertEquals("0061736d01000000", client.getCode("consumer2", true).getWasm());
        assertEquals("eosio::abi/1.1", client.getAbi("consumer2").getJSONObject("abi").getString("version"));
    }

    @Test
    void createsAccountsAndUpdatesTheirAuth() {
        // e3x is only built here, never pushed, so the name can be used again below.
        assertEquals(Arrays.asList("newaccount"), names(client.createAccount("e3x", PUB, PUB, "eosio").getActions()));
        client.createAccount("e3alice", PUB, PUB, "eosio", WIF);
        // With resources, RAM purchase and staking follow newaccount, in that order, in one
        // transaction.
        assertEquals(Arrays.asList("newaccount", "buyrambytes", "delegatebw"),
                names(client.createAccountWithResource("e3x", PUB, PUB, "eosio", BigDecimal.ONE, BigDecimal.ONE, 1L).getActions()));
        String id = client.createAccountWithResource("e3bob", PUB, PUB, "eosio", new BigDecimal("0.1"), new BigDecimal("0.12345"), 8192L, WIF).getTransactionId();
        Map<String, Object> stake = args(client.getTransaction(id).getTransaction().getActions().get(2));
        assertEquals("0.1000 SYS", stake.get("stake_net_quantity"));
        // Stakes go out with the four decimals of SYS: 0.1 is padded to 0.1000 and 0.12345 rounds
        // to 0.1235.
        assertEquals("0.1235 SYS", stake.get("stake_cpu_quantity"));
        assertEquals(Arrays.asList("owner", "active"), permissionNames("e3bob"));

        // updateAuth keeps the keys the permission already had
        assertEquals("updateauth", client.updateAuth("e3alice", "active", RequiredAuth.create().addKey(OTHER_PUB)).getActions().get(0).getName());
        // Signed and pushed, so the count below reads the chain: PUB from createAccount plus
        // OTHER_PUB.
        client.updateAuth("e3alice", "active", RequiredAuth.create().addKey(OTHER_PUB), WIF);
        assertEquals(2, permission("e3alice", "active").getRequiredAuths().getKeys().size());
        // updateAuthWithInit creates permission data under active, with OTHER_PUB as its first
        // key, as the next lines check.
        push(client.updateAuthWithInit("e3alice", "data", "active", RequiredAuth.createDefault(OTHER_PUB)));
        assertEquals("active", permission("e3alice", "data").getParent());
        assertEquals(OTHER_PUB, permission("e3alice", "data").getRequiredAuths().getKeys().get(0).getKey());
        // an account-based auth takes in the accounts the permission already has
        client.updateAuth("e3bob", "active", RequiredAuth.createWithPermission("e3alice", "active"), WIF);
        // e3carol is created only later in this test, and the update is still expected to leave
        // two accounts on the permission.
        client.updateAuth("e3bob", "active", RequiredAuth.createWithPermission("e3carol", "active"), WIF);
        assertEquals(2, permission("e3bob", "active").getRequiredAuths().getAccounts().size());

        // ActionsBuilder collects the three actions; packageActions wraps them in one unsigned
        // transaction, which push signs and submits.
        List<Action> actions = new ActionsBuilder(client).withNewAccount("e3carol", PUB, PUB, "eosio")
                .withBuyramBytes("eosio", "e3carol", 4096).withDelegatebw("eosio", "e3carol", 0.1, 0.2, false).build();
        push(client.packageActions(actions));
        assertEquals(Arrays.asList("owner", "active"), permissionNames("e3carol"));
    }

    @Test
    void invokesContractActions() {
        Action action = new Action();
        action.setAccount("plain");
        action.setName("setprice");
        action.setAuthorization(Arrays.asList(new Authorizer("consumer2", "active")));
        // A null argument map still yields data, here the hex 0000.
        assertEquals("0000", client.invokeContract(action, null).getActions().get(0).getData());
        // The int 5 comes back as 5 after packing and unpacking through the contract's ABI.
        String id = client.invokeContract(action, Map.of("price", 5), WIF).getTransactionId();
        assertEquals(5, args(client.getTransaction(id).getTransaction().getActions().get(0)).get("price"));

        List<UnSignTransaction> calls = Arrays.asList(client.lock("consumer2", "10.0000 UDT", "consumer2"),
                client.unlock("consumer2", "5.0000 SYS", "consumer2"), client.repay("consumer2", 1234L, "1.0000 UDT", "consumer2"),
                client.setLink("consumer2", "/a/b", "QmHash", 42L));
        // Pushes each call in turn and keeps the first action of the transaction the node
        // recorded.
        List<Action> sent = calls.stream().map(trx -> client.getTransaction(push(trx)).getTransaction().getActions().get(0))
                .collect(Collectors.toList());
        // Each helper targets its own contract and action, checked here as account::name.
        assertEquals(Arrays.asList("mortgage::create", "mortgage::withdraw", "mortgage::repay", "storage::setlink"),
                sent.stream().map(a -> a.getAccount() + "::" + a.getName()).collect(Collectors.toList()));
        assertEquals("5.0000 SYS", args(sent.get(1)).get("quantity"));
        assertEquals(1234, args(sent.get(2)).get("bill_time"));
        // setlink sends the Java hashCode of the path as pk.
        assertEquals("/a/b".hashCode(), args(sent.get(3)).get("pk"));
    }

    @Test
    void wallet() throws IOException {
        String password = client.createWallet("e4");
        assertTrue(password.startsWith("PW"));
        // listWallets marks an open wallet with a trailing " *", so the new wallet shows as "e4
        // *".
        assertTrue(Arrays.asList(client.listWallets()).contains("e4 *"));
        // The first import returns the node's empty JSON object as text.
        assertEquals("{}", client.importPrivateKey("e4", WIF));
        // other failures than a lost connection are swallowed
        assertNull(client.unlockWallet("e4", password));
        // A second import of the same key also comes back as null instead of throwing.
        assertNull(client.importPrivateKey("e4", WIF));

        int closed;
        // Binding port 0 takes a free port and closing the socket releases it, so no server
        // listens on it afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        EosClient offline = new DefaultEosClient(new EosApiImpl("http://127.0.0.1:" + closed + "/v1"));
        EosException lost = assertThrows(EosException.class, () -> offline.unlockWallet("e4", password));
        // The lost connection is raised as EosException, with a message starting "Failed to
        // connect".
        assertTrue(lost.getMessage().startsWith("Failed to connect"));
    }

    @Test
    void assetTextIsTheSameInAnyLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany uses a decimal comma, so a locale-dependent format would give "1000,2500 SYS".
        Locale.setDefault(Locale.GERMANY);
        try {
            // on a thread of its own, as on a JVM started in that locale
            FutureTask<String> text = new FutureTask<>(() -> new BrivoBexAsset(1000.25, " SYS").toString());
            new Thread(text).start();
            // get waits for the thread and rethrows any failure from it.
            assertEquals("1000.2500 SYS", text.get());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Failures reach the caller: a reply that is not the node's JSON, a block whose transaction
     * can't be looked up, and local signing without a chain id or with a malformed key.
     */
    @Test
    void failuresAreThrown() throws IOException {
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/v1/chain/get_block", ex -> {
            // Answers a block whose trx is a plain string instead of an object with an id and
            // transaction, so reading the block must fail.
            byte[] block = "{\"block_num\":5,\"transactions\":[{\"trx\":\"00\"}]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, block.length);
            ex.getResponseBody().write(block);
            ex.close();
        });
        other.start();
        try {
            // any other path answers the server's HTML 404 page
            EosClient bare = new DefaultEosClient(new EosApiImpl("http://127.0.0.1:" + other.getAddress().getPort() + "/v1"));
            assertTrue(assertThrows(EosException.class, bare::getChainInfo).getMessage().contains("404 Not Found"));
            assertThrows(EosException.class, () -> bare.getBlock(5));
            UnSignTransaction trx = client.transfer("consumer1", "consumer2", "1.0000 SYS", "", "consumer1");
            // bare cannot supply a chain id, so local signing fails while fetching the chain info.
            assertThrows(EosException.class, () -> bare.signTransactionLocally(trx, WIF));
            // A malformed WIF key is rejected with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> client.signTransactionLocally(trx, "not a key"));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            other.stop(0);
        }
    }

    @Test
    void errorRepliesBecomeEosException() {
        // Id 00 is not in history; the node's code, name, what and details map onto the
        // exception's fields.
        EosException missing = assertThrows(EosException.class, () -> client.getTransaction("00"));
        assertEquals("3040011", missing.getCode());
        assertEquals("tx_not_found", missing.getName());
        assertEquals("Transaction 00 not found in history", missing.getMessage());
        assertEquals(1, missing.getDetails().size());

        // Wrapping without signing leaves no signatures, so the node refuses the push.
        SignedTransaction unsigned = new SignedTransaction(client.transfer("consumer1", "consumer2", "1.0000 SYS", "", "consumer1"));
        EosException refused = assertThrows(EosException.class, () -> client.pushTransaction(unsigned.toUnpushedTransaction()));
        assertEquals("unsatisfied_authorization", refused.getName());
    }

    private static String push(UnSignTransaction trx) {
        // Signs with WIF, pushes, and returns the transaction id; used wherever a test needs a
        // transaction on the chain.
        return client.pushTransaction(client.signTransactionLocally(trx, WIF).toUnpushedTransaction()).getTransactionId();
    }

    private static JSONObject pushed(String id) {
        // Finds the node's record of a pushed transaction by id; get() fails the test when there
        // is none.
        return node.getPushed().stream().filter(t -> id.equals(t.getString("id"))).findFirst().get();
    }

    private static Map<String, Object> args(Action action) {
        // Action data is the hex of the packed arguments, which the node decodes with the
        // contract's ABI into a map.
        return client.abiBinToJson(new AbiBinToJson(action.getAccount(), action.getName(), (String) action.getData())).getArgs();
    }

    private static List<String> names(List<Action> actions) {
        return actions.stream().map(Action::getName).collect(Collectors.toList());
    }

    private static Permission permission(String account, String name) {
        // get() fails the test when the account has no permission of that name.
        return client.getAccount(account).getPermissions().stream().filter(p -> name.equals(p.getPermName())).findFirst().get();
    }

    private static List<String> permissionNames(String account) {
        return client.getAccount(account).getPermissions().stream().map(Permission::getPermName).collect(Collectors.toList());
    }

}
