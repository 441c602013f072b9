/*
 * Wraps an EOS node's HTTP API: most methods serialize their arguments with fastjson, send a GET
 * or a UTF-8 POST through HttpClientUtil to eosHttpUrl plus an endpoint path, and parse the
 * response text into a domain type. The shared state is the base URL, which Spring injects or the
 * second constructor sets, and a static parser feature mask used by two lookups. getBlock calls
 * getTransaction for transactions given only by id and rewrites them into full BlockTrx objects.
 * signTxRemotely calls getChainInfo first, because the wallet signing request needs the chain id.
 */
package org.brivobex.eos.rpc.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.base.Preconditions;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.brivobex.eos.domain.ChainInfo;
import org.brivobex.eos.domain.account.Account;
import org.brivobex.eos.domain.account.AccountCode;
import org.brivobex.eos.domain.account.AccountNames;
import org.brivobex.eos.domain.bin.AbiJsonToBin;
import org.brivobex.eos.domain.bin.AbiJsonToBinResult;
import org.brivobex.eos.domain.block.BlockInfo;
import org.brivobex.eos.domain.block.BlockTransaction;
import org.brivobex.eos.domain.block.BlockTrx;
import org.brivobex.eos.domain.json.AbiBinToJson;
import org.brivobex.eos.domain.json.AbiBinToJsonResult;
import org.brivobex.eos.domain.table.TableRow;
import org.brivobex.eos.domain.table.TableRowResult;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.SignedTransaction;
import org.brivobex.eos.domain.transaction.TransactionInfo;
import org.brivobex.eos.domain.transaction.TransactionResult;
import org.brivobex.eos.domain.transaction.UnSignTransaction;
import org.brivobex.eos.domain.transaction.UnpushedTransaction;
import org.brivobex.eos.domain.transaction.meta.ActionHistory;
import org.brivobex.eos.domain.transaction.meta.ActionQuery;
import org.brivobex.eos.util.HttpClientUtil;

public class EosApiImpl implements EosApi {

    private static final Logger log = LoggerFactory.getLogger(EosApiImpl.class);

    /**
     * The default fastjson mask with the IgnoreNotMatch bit switched off. Only getActions and
     * getAccountsByKey parse with it; every other typed parse uses JSON.DEFAULT_PARSER_FEATURE or
     * the default overload.
     */
    private static int parseFeatures = Feature.config(JSON.DEFAULT_PARSER_FEATURE, Feature.IgnoreNotMatch, false);
    /**
     * Each path such as "/chain/get_info" is appended directly, with no separator added. The
     * Javadoc paths carry a /v1 prefix that the code never adds, so this value must include the
     * version segment and must not end with a slash.
     */
    @Value("${eos.http.url}")
    private String eosHttpUrl;

    public EosApiImpl() {}

    public EosApiImpl(String eosHttpUrl) {
        this.eosHttpUrl = eosHttpUrl;
    }

    /**
     * /v1/chain/get_info
     */
    @Override
    public ChainInfo getChainInfo() {
        log.info("eos get chain info");
        // get_info is sent as a GET with no body, unlike the other chain calls, which POST JSON.
        String resp = HttpClientUtil.doGet(eosHttpUrl + "/chain/get_info");
        ChainInfo chainInfo = JSON.parseObject(resp, ChainInfo.class, JSON.DEFAULT_PARSER_FEATURE);
        log.debug("eos getChainInfo:{}", chainInfo);
        return chainInfo;
    }

    /**
     * send chain.get_block
     * 
     * @param blockNumOrId
     */
    @Override
    public BlockInfo getBlock(Object blockNumOrId) {
        log.info("get block blockNumOrId:{}", blockNumOrId);
        // Both checks run before any request. A null argument throws NullPointerException and any
        // type other than Number or String throws IllegalArgumentException, so a block height such
        // as 1000 or a block id string both pass.
        Preconditions.checkNotNull(blockNumOrId, "blockNumOrId is null");
        Preconditions.checkArgument((blockNumOrId instanceof Number) || (blockNumOrId instanceof String),
                "blockNumOrId type must be num or string");
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("block_num_or_id", blockNumOrId);
        String json = JSON.toJSONString(paramMap);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/chain/get_block", body);
        BlockInfo blockResult = null;
        try {
            blockResult = JSON.parseObject(resp, BlockInfo.class, JSON.DEFAULT_PARSER_FEATURE);
            // Empty transactions are collected here and removed only after the forEach, so the
            // list is not changed while it is being iterated.
            List<BlockTransaction> removeBlockTransactionList = new ArrayList<>(16);
            // 当trx为字符串时，需要额外获取真实交易
            blockResult.getTransactions().stream()
                    .forEach(blockTransaction -> {
                        // A string trx holds only the transaction id. Each one costs an extra
                        // history request, so a block with n such entries makes n + 1 HTTP calls.
                        if (blockTransaction.getBlockTrx() instanceof String) {
                            TransactionInfo transactionInfo = getTransaction(blockTransaction.getBlockTrx().toString());
                            UnSignTransaction unSignTransaction = new UnSignTransaction();
                            // When the history record has no traces, the entry is dropped from the
                            // returned block rather than left with a bare id.
                            if (transactionInfo.getTraces().isEmpty()) {
                                removeBlockTransactionList.add(blockTransaction);
                                return;
                            }
                            // Only the first trace's act is kept, so the rebuilt transaction
                            // always has exactly one action. The header fields come from the
                            // history record: refBlockNum receives the block number and expiration
                            // receives the block time.
                            unSignTransaction.setActions(Arrays.asList(transactionInfo.getTraces().get(0).getAct()));
                            unSignTransaction.setRefBlockNum(transactionInfo.getBlockNum());
                            unSignTransaction.setExpiration(transactionInfo.getBlockTime());
                            BlockTrx blockTrx = new BlockTrx();
                            blockTrx.setId(transactionInfo.getId());
                            blockTrx.setTransaction(unSignTransaction);
                            blockTransaction.setTrx(blockTrx);
                        } else {
                            // Any non-string trx is assumed to be a JSONObject. Another type
                            // throws ClassCastException here, which the catch below rethrows.
                            blockTransaction.setTrx(JSONObject.toJavaObject((JSONObject) blockTransaction.getBlockTrx(), BlockTrx.class));
                        }
                    });
            // removeAll matches entries by equals, which drops every transaction collected above.
            blockResult.getTransactions().removeAll(removeBlockTransactionList);
        } catch (Exception e) {
            log.error("区块同步失败", e);
            throw e;
        }
        log.debug("blockResult success: blockResult:{}", blockResult);
        return blockResult;
    }

    /**
     * send chain.get_abi
     */
    @Override
    public JSONObject getAbi(String account) {
        log.info("eos get abi account:" + account);
        JSONObject param = new JSONObject();
        param.put("account_name", account);
        String json = JSON.toJSONString(param);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/chain/get_abi", body);
        // The ABI is returned as an untyped JSONObject. Callers read its keys themselves.
        return  JSON.parseObject(resp);
    }

    /**
     * send chain.get_code
     * 
     * @param account
     */
    @Override
    public AccountCode getCode(String account, boolean wasm) {
        log.info("eos get code account:{}, wasm:{}", account, wasm);
        JSONObject param = new JSONObject();
        param.put("account_name", account);
        // code_as_wasm is sent as a JSON boolean and selects the format the node uses for the
        // returned code.
        param.put("code_as_wasm", wasm);
        String json = JSON.toJSONString(param);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/chain/get_code", body);
        // This parse uses the overload without a feature argument, unlike the neighbouring methods
        // that pass DEFAULT_PARSER_FEATURE explicitly.
        AccountCode accountCode = JSON.parseObject(resp, AccountCode.class);
        log.debug("eos get code success: accountCode:{}", accountCode);
        return accountCode;
    }

    /**
     * send history.get_transaction
     *
     * @param transactionId
     */
    @Override
    public TransactionInfo getTransaction(String transactionId) {
        log.info("eos get transaction transactionId:" + transactionId);
        JSONObject param = new JSONObject();
        param.put("id", transactionId);
        String json = JSON.toJSONString(param);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        // Unlike the chain endpoints, this is served under /history, so the node must expose that
        // API for getBlock's id lookups to work too.
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/history/get_transaction", body);
        TransactionInfo transaction = JSON.parseObject(resp, TransactionInfo.class, JSON.DEFAULT_PARSER_FEATURE);
        log.debug("eos getTransaction:{}", transaction);
        return transaction;
    }

    /**
     * send chain.get_table_rows
     * 
     * @param tableRow
     */
    @Override
    public TableRowResult getTableRow(TableRow tableRow) {
        log.info("get table row:{}", tableRow);
        // The TableRow object is serialized as it is, so its field names become the request keys
        // (code, scope, table and so on as the node expects).
        String json = JSON.toJSONString(tableRow);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/chain/get_table_rows", body);
        TableRowResult tableRowResult = JSON.parseObject(resp, TableRowResult.class, JSON.DEFAULT_PARSER_FEATURE);
        log.debug("get table row result:{}", tableRowResult);
        return tableRowResult;
    }

    /**
     * send chain.get_account
     * 
     * @param accountName
     */
    @Override
    public Account getAccount(String accountName) {
        log.info("get account:{}", accountName);
        JSONObject param = new JSONObject();
        param.put("account_name", accountName);
        String json = JSON.toJSONString(param);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/chain/get_account", body);
        Account account = JSON.parseObject(resp, Account.class, JSON.DEFAULT_PARSER_FEATURE);
        log.debug("get account success: account:{}", account);
        return account;
    }

    /**
     * send chain.push_transaction
     */
    @Override
    public TransactionResult pushTransaction(UnpushedTransaction unpushedTransaction) {
        // The full serialized transaction, including any signatures it carries, is written to the
        // info log before it is sent.
        String json = JSON.toJSONString(unpushedTransaction);
        log.info("push transaction param:{}", json);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/chain/push_transaction", body);
        TransactionResult transactionResult = JSON.parseObject(resp, TransactionResult.class, JSON.DEFAULT_PARSER_FEATURE);
        log.debug("push transaction success: transactionResult:{}", transactionResult);
        return transactionResult;
    }

    /**
     * send chain.abi_json_to_bin
     * 
     * @param action
     * @param paramMap
     */
    @Override
    public AbiJsonToBinResult abiJsonToBin(Action action, Map<String, Object> paramMap) {
        log.info("abi json to bin action:{}, paramMap:{}", action, paramMap);
        // Only the action's account and name are used. Its own data is ignored, and paramMap
        // supplies the arguments to be packed.
        AbiJsonToBin abiJsonToBin = new AbiJsonToBin(action.getAccount(), action.getName(), paramMap);
        String json = JSON.toJSONString(abiJsonToBin);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/chain/abi_json_to_bin", body);
        AbiJsonToBinResult abiJsonToBinResult = JSON.parseObject(resp, AbiJsonToBinResult.class, JSON.DEFAULT_PARSER_FEATURE);
        log.debug("abiJsonToBin success: abiJsonToBinResult:{}", abiJsonToBinResult);
        return abiJsonToBinResult;
    }

    /**
     * send chain.abi_bin_to_json
     *
     * @param abiBinToJson
     */
    @Override
    public AbiBinToJsonResult abiBinToJson(AbiBinToJson abiBinToJson) {
        // abiBinToJson is serialized directly, so it must already carry the code, action and
        // binary arguments the endpoint expects.
        log.info("abi bin to json abiBinToJson:{}", abiBinToJson);
        String json = JSON.toJSONString(abiBinToJson);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/chain/abi_bin_to_json", body);
        AbiBinToJsonResult abiBinToJsonResult = JSON.parseObject(resp, AbiBinToJsonResult.class, JSON.DEFAULT_PARSER_FEATURE);
        log.debug("abiJsonToBin success: abiBinToJsonResult:{}", abiBinToJsonResult);
        return abiBinToJsonResult;
    }

    /**
     * 远程签名 /v1/wallet/sign_transaction
     * 
     * @param unSignTransaction 未签名的交易
     * @param publicKey
     */
    @Override
    public SignedTransaction signTxRemotely(UnSignTransaction unSignTransaction, String publicKey) {
        log.info("sign unSignTransaction:{}", unSignTransaction);
        // The wallet endpoint takes positional arguments, so the order matters: [transaction,
        // [publicKey], chainId]. With key K the body is [ {...}, ["K"], "<chain id>" ]. Each call
        // also makes a get_info request to obtain the chain id.
        List<Object> list = new ArrayList<>(3);
        list.add(unSignTransaction);
        list.add(Arrays.asList(publicKey));
        list.add(getChainInfo().getChainId());
        String json = JSON.toJSONString(list);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/wallet/sign_transaction", body);
        SignedTransaction transaction = JSON.parseObject(resp, SignedTransaction.class, JSON.DEFAULT_PARSER_FEATURE);
        log.debug("sign transaction success: transaction:{}", transaction);
        return transaction;
    }

    @Override
    public String createWallet(String name) {
        log.info("creating wallet:{}", name);
        // The name is sent as a JSON string literal: a name of default becomes "default", with the
        // quotes. It goes out as text/plain rather than through the charset-based body helper the
        // other methods use.
        name = JSON.toJSONString(name);
        RequestBody body = HttpClientUtil.body(name, MediaType.parse("text/plain; charset=utf8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/wallet/create", body);
        log.debug("createWallet result: {}", resp);
        // The response is a JSON string literal and is parsed back to its plain value without the
        // quotes.
        return JSON.parseObject(resp, String.class);
    }

    @Override
    public String unlockWallet(String name, String pwd) {
        log.info("unlocking wallet:{}", name);
        // The wallet name and password are sent as a positional JSON array [name, pwd]. Only the
        // name is logged, and the response text is returned without parsing.
        String[] unlockCmd = new String[]{name, pwd};
        String json = JSON.toJSONString(unlockCmd);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/wallet/unlock", body);
        log.debug("unlockWallet result: {}", resp);
        return resp;
    }

    @Override
    public String[] listWallets() {
        log.info("listing wallet");
        String resp = HttpClientUtil.doGet(eosHttpUrl + "/wallet/list_wallets");
        // The response is parsed as a JSON array of strings, one entry per wallet the wallet
        // service reports.
        String[] result = JSON.parseObject(resp, String[].class);
        log.debug("listWallets result: {}", result);
        return result;
    }

    @Override
    public String importPrivateKey(String name, String privateKeyWif) {
        log.info("importPrivateKey wallet:{}", name);
        // As with unlock, the request is a positional pair [walletName, wifKey]. Only the wallet
        // name reaches the log.
        String[] importCmd = new String[]{name, privateKeyWif};
        String json = JSON.toJSONString(importCmd);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/wallet/import_key", body);
        log.debug("importWallet result: {}", resp);
        return resp;
    }

    @Override
    public ActionHistory getActions(String name, long pos, int offset) {
        log.info("getActions name:{} pos:{} offset:{}", name, pos, offset);
        // pos and offset pass through ActionQuery unchanged. Per the interface, offset counts
        // relative to pos, so pos 10 with offset 5 asks for the actions of that account sequence
        // counted from 10.
        ActionQuery actionQuery = new ActionQuery(name, pos, offset);
        String json = JSON.toJSONString(actionQuery);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/history/get_actions", body);
        log.debug("getActions result: {}", resp);
        // This parse uses parseFeatures, the mask with IgnoreNotMatch cleared, instead of the
        // default features.
        return JSON.parseObject(resp, ActionHistory.class, parseFeatures);
    }

    @Override
    public AccountNames getAccountsByKey(String publicKey) {
        log.info("getAccountsByKey publickey:{}", publicKey);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("public_key", publicKey);
        String json = JSON.toJSONString(jsonObject);
        RequestBody body = HttpClientUtil.body(json, Charset.forName("utf-8"));
        // The key lookup is posted under /account_history, a different path prefix from the
        // /history endpoints used by getTransaction and getActions.
        String resp = HttpClientUtil.doPost(eosHttpUrl + "/account_history/get_key_accounts", body);
        log.debug("getAccountsByKey result: {}", resp);
        // This parse also uses parseFeatures, the mask with IgnoreNotMatch cleared, in place of
        // the default features.
        return JSON.parseObject(resp, AccountNames.class, parseFeatures);
    }

    @Override
    public void addFile(String account, String eosPath, String localFile) {

    }

    private boolean isError(String resp) {
        return resp.contains("error");
    }
}
