/*
 * Builds contract transactions: a deployment is a setcode action followed by a setabi action, and
 * an invocation uses an action the caller supplies. Parameters go through abiJsonToBin to become
 * hex action data. buildUnSignTransaction then wraps the actions with reference-block fields from
 * the last irreversible block and a five-minute expiration. The private-key overloads reuse the
 * unsigned builders, sign locally and push. buildUnSignTransaction is protected so subclasses can
 * wrap their own actions.
 */
package org.brivobex.eos.rpc;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.brivobex.eos.constant.AccountPermission;
import org.brivobex.eos.domain.ChainInfo;
import org.brivobex.eos.domain.bin.AbiJsonToBinResult;
import org.brivobex.eos.domain.block.BlockInfo;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.Authorizer;
import org.brivobex.eos.domain.transaction.SignedTransaction;
import org.brivobex.eos.domain.transaction.TransactionResult;
import org.brivobex.eos.domain.transaction.UnSignTransaction;
import org.brivobex.eos.rpc.api.EosApi;

/**
 * 合约端
 *
 */
public abstract class AbstractEosContractClient extends AbstractEosClient {

    public AbstractEosContractClient(EosApi eosApi) {
        super(eosApi);
    }

    @Override
    public UnSignTransaction deployContract(String account, String code, String abi, String authorizer) {
        // code and abi are file paths; the wasm and ABI files are read from disk while the actions
        // are built.
        log.info("deploy contract account:{}, code:{}, abi:{}", account, code, abi);
        checkDeployContractArgument(account, code, abi);
        // setcode is built before setabi, and they are listed in that order in the transaction.
        Action setCodeAction = buildSetCodeAction(account, code, authorizer);
        Action setAbiAction = buildSetAbiAction(account, abi, authorizer);

        UnSignTransaction unSignTransaction = buildUnSignTransaction(setCodeAction, setAbiAction);
        log.debug("eos deploy contract unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    @Override
    public TransactionResult deployContract(String account, String code, String abi, String authorizer, String privateKey) {
        UnSignTransaction unSignTransaction = deployContract(account, code, abi, authorizer);
        // One key signs for both actions, since both are authorized by authorizer@active.
        SignedTransaction signedTransaction = signTransactionLocally(unSignTransaction, privateKey);
        return pushTransaction(signedTransaction.toUnpushedTransaction());
    }

    @Override
    public UnSignTransaction invokeContract(Action action, Map<String, Object> paramMap) {
        log.info("invoke contract param:{}, {}", action, paramMap);
        checkInvokeContractArgument(action);
        // A null or empty paramMap skips the remote abiJsonToBin call and stores the fixed hex
        // string below instead; either way the caller's action object is changed.
        if(MapUtils.isNotEmpty(paramMap)){
            AbiJsonToBinResult abiJsonToBinResult = abiJsonToBin(action, paramMap);
            action.setData(abiJsonToBinResult.getBinargs());
        }else{
            action.setData("0000");
        }
        // The given action becomes the transaction's only action.
        UnSignTransaction unSignTransaction = buildUnSignTransaction(action);
        log.debug("eos invoke contract unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    @Override
    public TransactionResult invokeContract(Action action, Map<String, Object> paramMap, String privateKey) {
        UnSignTransaction unSignTransaction = invokeContract(action, paramMap);
        SignedTransaction signedTransaction = signTransactionLocally(unSignTransaction, privateKey);
        return pushTransaction(signedTransaction.toUnpushedTransaction());
    }

    /**
     * Makes two remote calls, chain info and then the block, on every build; the reference block
     * fields tie the transaction to that block.
     */
    protected UnSignTransaction buildUnSignTransaction(Action... actions){
        // 获取chainInfo 为了获得最新不可逆区块id
        ChainInfo chainInfo = getChainInfo();
        // 获取最新不可逆区块,为了获得blockNum以及refBlockPrefix
        BlockInfo blockInfo = getBlock(chainInfo.getLastIrreversibleBlockId());

        UnSignTransaction unSignTransaction = new UnSignTransaction();
        Date now = new Date(System.currentTimeMillis());
        // Expiration is five minutes (300 s) after the local clock's current time.
        unSignTransaction.setExpiration(DateUtils.addSeconds(now, 5 * 60));
        // Only the low 16 bits of the block number are kept: block 70000 gives 70000 - 65536 =
        // 4464.
        unSignTransaction.setRefBlockNum(blockInfo.getBlockNum() & 0xFFFFL);
        unSignTransaction.setRefBlockPrefix(blockInfo.getRefBlockPrefix());
        unSignTransaction.setNetUsageWords(0L);
        unSignTransaction.setMaxCpuUsageMs((short)0);
        unSignTransaction.setDelaySec(0L);
        unSignTransaction.setContextFreeActions(new ArrayList<>());
        // Arrays.asList keeps the varargs order and returns a fixed-size list backed by the array.
        unSignTransaction.setActions(Arrays.asList(actions));
        unSignTransaction.setTransactionExtensions(new ArrayList<>());
        return unSignTransaction;
    }

    /**
     * Paths must be non-blank; whether the files exist is found out only in readFile.
     */
    private void checkDeployContractArgument(String account, String code, String abi) {
        Preconditions.checkArgument(StringUtils.isNotBlank(account), "account is not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(code), "code is not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(abi), "abi is not null");
    }

    /**
     * Reads the wasm file and hex-encodes it in lowercase, e.g. bytes 0x00 0x61 become "0061";
     * vmtype and vmversion are sent as 0.
     */
    private Action buildSetCodeAction(String account, String code, String authorizerAccount){
        Action action = new Action();
        action.setAccount("eosio");
        action.setName("setcode");
        Authorizer authorizer = new Authorizer(authorizerAccount, AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(authorizer));
        Map<String, Object> paramMap = new HashMap(16);
        paramMap.put("account", account);
        paramMap.put("code", BaseEncoding.base16().lowerCase().encode(readFile(code)));
        paramMap.put("vmtype", 0);
        paramMap.put("vmversion", 0);
        AbiJsonToBinResult abiJsonToBinResult = abiJsonToBin(action, paramMap);
        action.setData(abiJsonToBinResult.getBinargs());
        return action;
    }

    private Action buildSetAbiAction(String account, String abi, String authorizerAccount){
        Action action = new Action();
        action.setAccount("eosio");
        action.setName("setabi");
        Authorizer authorizer = new Authorizer(authorizerAccount, AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(authorizer));
        Map<String, Object> paramMap = new HashMap(16);
        paramMap.put("account", account);
        // The ABI file's JSON goes through abi_json_to_bin like setcode's arguments, so the action
        // data is hex that local signing can write; an invalid abi file throws during parsing here.
        paramMap.put("abi", JSON.parseObject(new String(readFile(abi), StandardCharsets.UTF_8)));
        action.setData(abiJsonToBin(action, paramMap).getBinargs());
        return action;
    }

    /**
     * Reads the whole file into memory; an IOException, such as for a missing file, is rethrown
     * unchecked so the builders need no throws clause.
     */
    private static byte[] readFile(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void checkInvokeContractArgument(Action action) {
        checkContractArgument(action);
    }

    /**
     * Requires a non-null action with a non-blank account and name and at least one authorizer,
     * each with a non-blank actor and permission; failures throw IllegalArgumentException, or
     * NullPointerException for a null action.
     */
    private void checkContractArgument(Action action){
        Preconditions.checkNotNull(action, "action is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(action.getAccount()), "account is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(action.getName()), "name is null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(action.getAuthorization()), "authorization is null");
        action.getAuthorization().stream().forEach(authorizer -> {
            Preconditions.checkArgument(StringUtils.isNotBlank(authorizer.getActor()), "actor is null");
            Preconditions.checkArgument(StringUtils.isNotBlank(authorizer.getPermission()), "permission is null");
        });
    }


}
