/*
 * Implements the read, push, wallet and ABI conversion calls of EosClient by delegating each one
 * straight to the EosApi given at construction. Subclasses share that EosApi through the protected
 * eosApi field. Results are returned as EosApi produces them and exceptions propagate. The
 * exceptions are unlockWallet and importPrivateKey, which return null on an EosException unless
 * its message marks a connection failure.
 */
package org.brivobex.eos.rpc;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.eos.domain.ChainInfo;
import org.brivobex.eos.domain.account.Account;
import org.brivobex.eos.domain.account.AccountCode;
import org.brivobex.eos.domain.account.AccountNames;
import org.brivobex.eos.domain.bin.AbiJsonToBinResult;
import org.brivobex.eos.domain.block.BlockInfo;
import org.brivobex.eos.domain.json.AbiBinToJson;
import org.brivobex.eos.domain.json.AbiBinToJsonResult;
import org.brivobex.eos.domain.table.TableRow;
import org.brivobex.eos.domain.table.TableRowResult;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.TransactionInfo;
import org.brivobex.eos.domain.transaction.TransactionResult;
import org.brivobex.eos.domain.transaction.UnpushedTransaction;
import org.brivobex.eos.domain.transaction.meta.ActionHistory;
import org.brivobex.eos.exception.EosException;
import org.brivobex.eos.rpc.api.EosApi;

/**
 * 基础请求 封装
 *
 */
public abstract class AbstractEosClient implements EosClient {

    /**
     * Instance logger named after EosClient, protected so subclasses log through it.
     */
    protected Logger log = LoggerFactory.getLogger(EosClient.class);

    /**
     * Backing RPC client; every public method here reaches the node through it.
     */
    protected EosApi eosApi;


    public AbstractEosClient(EosApi eosApi) {
        this.eosApi = eosApi;
    }

    @Override
    public ChainInfo getChainInfo() {
        return eosApi.getChainInfo();
    }

    /**
     * Takes Object; buildUnSignTransaction passes the last irreversible block id here.
     */
    @Override
    public BlockInfo getBlock(Object blockNumOrId) {
        return eosApi.getBlock(blockNumOrId);
    }

    @Override
    public TransactionInfo getTransaction(String transactionId) {
        return eosApi.getTransaction(transactionId);
    }

    @Override
    public TableRowResult getTableRow(TableRow tableRow) {
        return eosApi.getTableRow(tableRow);
    }

    @Override
    public TransactionResult pushTransaction(UnpushedTransaction unpushedTransaction) {
        return eosApi.pushTransaction(unpushedTransaction);
    }

    @Override
    public JSONObject getAbi(String account) {
        return eosApi.getAbi(account);
    }

    @Override
    public AccountCode getCode(String account, boolean withWasm) {
        return eosApi.getCode(account, withWasm);
    }

    @Override
    public AbiJsonToBinResult abiJsonToBin(Action action, Map<String, Object> paramMap) {
        return eosApi.abiJsonToBin(action, paramMap);
    }

    @Override
    public AbiBinToJsonResult abiBinToJson(AbiBinToJson abiBinToJson) {
        return eosApi.abiBinToJson(abiBinToJson);
    }

    @Override
    public Account getAccount(String accountName) {
        return eosApi.getAccount(accountName);
    }

    @Override
    public String createWallet(String name) {
        return eosApi.createWallet(name);
    }

    @Override
    public String unlockWallet(String name, String pwd) {
        // An EosException other than a connection failure is swallowed and null is returned, so
        // callers must treat null as a failed unlock.
        try{
            return eosApi.unlockWallet(name, pwd);
        }catch (EosException ex){
            rethrowIfFatal(ex);
        }
        return null;
    }

    @Override
    public String[] listWallets() {
        return eosApi.listWallets();
    }

    @Override
    public String importPrivateKey(String name, String privateKeyWif) {
        // Same handling as unlockWallet: it returns null on a non-connection EosException.
        try{
            return eosApi.importPrivateKey(name, privateKeyWif);
        }catch (EosException ex){
            rethrowIfFatal(ex);
        }
        return null;
    }

    @Override
    public ActionHistory getActions(String name, long pos, int offset) {
        return eosApi.getActions(name, pos, offset);
    }

    @Override
    public AccountNames getAccountsByKey(String publicKey) {
        return eosApi.getAccountsByKey(publicKey);
    }

    /**
     * Rethrows only when the message starts with "Failed to connect"; otherwise it returns and the
     * caller falls through to null. A null message makes startsWith throw NullPointerException.
     */
    private void rethrowIfFatal(EosException ex){
        if(ex.getMessage().startsWith("Failed to connect")){
            throw ex;
        }
    }
}
