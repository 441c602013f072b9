package org.brivobex.eos.rpc.api;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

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
import org.brivobex.eos.domain.transaction.SignedTransaction;
import org.brivobex.eos.domain.transaction.TransactionInfo;
import org.brivobex.eos.domain.transaction.TransactionResult;
import org.brivobex.eos.domain.transaction.UnSignTransaction;
import org.brivobex.eos.domain.transaction.UnpushedTransaction;
import org.brivobex.eos.domain.transaction.meta.ActionHistory;

/**
 * eos api
 */
public interface EosApi {

    /**
     * send chain.get_info
     */
    ChainInfo getChainInfo();

    /**
     * send chain.get_block
     * 
     * @param blockNumOrId
     */
    BlockInfo getBlock(Object blockNumOrId);

    /**
     * send history.get_transaction
     * 
     * @param transactionId
     */
    TransactionInfo getTransaction(String transactionId);

    /**
     * send chain.get_table_rows
     * 
     * @param tableRow
     */
    TableRowResult getTableRow(TableRow tableRow);


    /**
     * send chain.get_account
     * 
     * @param accountName
     */
    Account getAccount(String accountName);

    /**
     * send chain.push_transaction
     */
    TransactionResult pushTransaction(UnpushedTransaction unpushedTransaction);

    /**
     * send chain.abi_json_to_bin
     * 
     * @param action
     * @param paramsJson
     */
    AbiJsonToBinResult abiJsonToBin(Action action, Map<String, Object> paramsJson);

    /**
     * send chain.abi_bin_to_json
     * 
     * @param abiBinToJson
     */
    AbiBinToJsonResult abiBinToJson(AbiBinToJson abiBinToJson);

    /**
     * 远程签名
     * 
     * @param unSignTransaction 未签名的交易
     * @param publicKey
     */
    SignedTransaction signTxRemotely(UnSignTransaction unSignTransaction, String publicKey);

    /**
     * create wallet
     * @param walletName
     */
    String createWallet(String walletName);

    /**
     * unlock wallet
     * @param walletName
     * @param pwd wallet password
     */
    String unlockWallet(String walletName, String pwd);

    /**
     * list wallets
     */
    String[] listWallets();

    /**
     * add eos wif format private key into wallet
     * @param walletName
     * @param privateKey wif format
     */
    String importPrivateKey(String walletName, String privateKey);


    /**
     * get account's actions
     * @param accountName
     * @param pos a sequence number of action for this account
     * @param offset a number relative to pos
     */
    ActionHistory getActions(String accountName, long pos, int offset);

    /**
     * get accounts by public key
     * @param publicKey
     */
    AccountNames getAccountsByKey(String publicKey);

    /**
     * add file to chain
     * @param account
     * @param eosPath
     * @param localFile
     */
    void addFile(String account, String eosPath, String localFile);

    /**
     * Returns the raw parsed JSON of chain.get_abi for the account, not a typed domain object.
     */
    JSONObject getAbi(String targetAccount);

    /**
     * codeAsWasm is passed to the node as code_as_wasm and picks the format in which the contract
     * code is returned.
     */
    AccountCode getCode(String targetAccount, boolean codeAsWasm);
}
