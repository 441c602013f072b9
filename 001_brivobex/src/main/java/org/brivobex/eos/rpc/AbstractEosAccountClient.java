/*
 * Builds EOS account-creation transactions and can also sign and push them. Each builder makes one
 * action per system call: newaccount, plus a RAM purchase and a bandwidth delegation for the
 * resource variant, both sent to the system account. It fills each action's parameters as a map
 * and turns the map into hex action data with a remote abiJsonToBin call. It then hands the
 * actions to the inherited buildUnSignTransaction. The overloads that take a private key reuse the
 * unsigned builders, sign locally and push the result, so nothing is submitted until the push.
 * Every action is authorized by the authorizer account's active permission.
 */
package org.brivobex.eos.rpc;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.eos.constant.AccountPermission;
import org.brivobex.eos.constant.ActionType;
import org.brivobex.eos.constant.SystemAccount;
import org.brivobex.eos.domain.bin.AbiJsonToBinResult;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.Authorizer;
import org.brivobex.eos.domain.transaction.SignedTransaction;
import org.brivobex.eos.domain.transaction.TransactionResult;
import org.brivobex.eos.domain.transaction.UnSignTransaction;
import org.brivobex.eos.rpc.api.EosApi;

/**
 * 账户相关client
 *
 */
public abstract class AbstractEosAccountClient extends AbstractEosPermissionClient {

    /**
     * Static logger that shadows the inherited protected log field inside this class.
     */
    private static final Logger log = LoggerFactory.getLogger(AbstractEosAccountClient.class);

    public AbstractEosAccountClient(EosApi eosApi) {
        super(eosApi);
    }

    /**
     * Builds the transaction with the unsigned overload, signs it with authorizerPrivateKey and
     * pushes it; an exception in any step propagates and the later steps do not run.
     */
    @Override
    public TransactionResult createAccountWithResource(String account, String ownerPublicKey,
                                                       String activePublicKey, String authorizer,
                                                       BigDecimal netToken, BigDecimal cpuToken,
                                                       Long ramBytes, String authorizerPrivateKey) {
        UnSignTransaction unSignTransaction = createAccountWithResource(account, ownerPublicKey, activePublicKey, authorizer,
                netToken, cpuToken, ramBytes);
        SignedTransaction signedTransaction = signTransactionLocally(unSignTransaction, authorizerPrivateKey);
        return pushTransaction(signedTransaction.toUnpushedTransaction());
    }

    @Override
    public UnSignTransaction createAccountWithResource(String account, String ownerPublicKey, String activePublicKey,
                                                       String authorizer, BigDecimal netToken, BigDecimal cpuToken,
                                                       Long ramBytes) {
        log.info("createAccount account:{}, ownerPublicKey:{}, activePublicKey:{}, authorizer:{}, netToken:{}, cpuToken:{}, ramBytes:{}",
                account, ownerPublicKey, activePublicKey, authorizer, netToken, cpuToken, ramBytes);
        // Validation runs before any remote call, so a blank or null argument fails fast with
        // IllegalArgumentException or NullPointerException instead of after the abiJsonToBin round
        // trips.
        createAccountWithResourceArgument(account, ownerPublicKey, activePublicKey, authorizer, netToken, cpuToken, ramBytes);

        // Actions run in list order inside one transaction, so newaccount comes first and the
        // receiver exists when RAM is bought and bandwidth staked for it; each builder makes its
        // own abiJsonToBin request, three in all.
        Action createAccountAction = buildCreateAccountAction(account, ownerPublicKey, activePublicKey, authorizer);
        Action ramBytesAction = buildRamBytesAction(account, ramBytes, authorizer);
        Action bwAndCpuAction = buildBwAndCpuAction(account, netToken, cpuToken, authorizer);

        // Also fetches chain info and the last irreversible block to fill the reference block
        // fields.
        UnSignTransaction unSignTransaction = buildUnSignTransaction(createAccountAction, ramBytesAction, bwAndCpuAction);
        log.debug("eos create account unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    /**
     * Strings must be non-blank, so whitespace-only values fail too; amounts and RAM size are only
     * checked for null, so zero or negative values pass on to the node.
     */
    private void createAccountWithResourceArgument(String account, String ownerPublicKey, String activePublicKey,
                                                   String authorizer, BigDecimal netToken, BigDecimal cpuToken,
                                                   Long ramBytes) {
        Preconditions.checkArgument(StringUtils.isNotBlank(account), "account is not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(ownerPublicKey), "owner publicKey is not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(activePublicKey), "active publicKey is not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(authorizer), "authorizer is not null");
        Preconditions.checkNotNull(netToken, "netToken is not null");
        Preconditions.checkNotNull(cpuToken, "cpuToken is not null");
        Preconditions.checkNotNull(ramBytes, "ramBytes is not null");
    }

    /**
     * Builds a RAM purchase sent to the system account, paid by authorizer for receiver; the
     * action is passed to abiJsonToBin with its account and name already set, and its data is the
     * hex binargs returned.
     */
    private Action buildRamBytesAction(String receiver, Long ramBytes, String authorizer) {
        Action action = new Action();
        action.setName(ActionType.BUY_RAM_BYTES.getValue());
        action.setAccount(SystemAccount.EOSIO_SYSTEM.getAccount());
        action.setAuthorization(Arrays.asList(new Authorizer(authorizer, AccountPermission.ACTIVE.getValue())));
        Map<String, Object> paramMap = buildRamBytesParamMap(receiver, ramBytes, authorizer);
        AbiJsonToBinResult abiJsonToBinResult = abiJsonToBin(action, paramMap);
        action.setData(abiJsonToBinResult.getBinargs());
        return action;
    }

    /**
     * ramBytes goes in unchanged as the byte count; the authorizer pays and the receiver gets the
     * RAM.
     */
    private Map<String, Object> buildRamBytesParamMap(String receiver, Long ramBytes, String authorizer){
        // {"payer":"<authorizer>","receiver":"<receiver>","bytes":8192}
        Map<String, Object> paramMap = new HashMap(8);
        paramMap.put("payer", authorizer);
        paramMap.put("receiver", receiver);
        paramMap.put("bytes", ramBytes);
        return paramMap;
    }

    /**
     * Same pattern as the RAM action, for staking network and CPU bandwidth from authorizer to
     * receiver.
     */
    private Action buildBwAndCpuAction(String receiver, BigDecimal netToken, BigDecimal cpuToken, String authorizer) {
        Action action = new Action();
        action.setName(ActionType.DELEGATE_BW.getValue());
        action.setAccount(SystemAccount.EOSIO_SYSTEM.getAccount());
        action.setAuthorization(Arrays.asList(new Authorizer(authorizer, AccountPermission.ACTIVE.getValue())));
        Map<String, Object> paramMap = buildBwAndCpuParamMap(receiver, netToken, cpuToken, authorizer);
        AbiJsonToBinResult abiJsonToBinResult = abiJsonToBin(action, paramMap);
        action.setData(abiJsonToBinResult.getBinargs());
        return action;
    }

    private Map<String, Object> buildBwAndCpuParamMap(String receiver, BigDecimal netToken, BigDecimal cpuToken,
                                                         String authorizer){
        // {"from":"<authorizer>","receiver":"<receiver>","stake_net_quantity":"0.1000 SYS","stake_cpu_quantity":"0.1000 SYS","transfer":false}
        Map<String, Object> paramMap = new HashMap(8);
        paramMap.put("from", authorizer);
        paramMap.put("receiver", receiver);

        // Amounts are rounded to four decimals and given the fixed symbol: 0.12345 becomes "0.1235
        // SYS", and 1 becomes "1.0000 SYS".
        paramMap.put("stake_net_quantity", netToken.setScale(4, RoundingMode.HALF_UP).toString() + " SYS");
        paramMap.put("stake_cpu_quantity", cpuToken.setScale(4, RoundingMode.HALF_UP).toString() + " SYS");
        // transfer false stakes the tokens to receiver while the from account keeps ownership of
        // them.
        paramMap.put("transfer", false);
        return paramMap;
    }

    /**
     * Unsigned variant without resources: it builds one newaccount action only, and only the
     * account and the two keys are checked.
     */
    @Override
    public UnSignTransaction createAccount(String account, String ownerPublicKey, String activePublicKey, String authorizer) {
        log.info("createAccount account:{}, ownerPublicKey:{}, activePublicKey:{}", account, ownerPublicKey, activePublicKey);
        checkCreateAccountArgument(account, ownerPublicKey, activePublicKey);
        Action action = buildCreateAccountAction(account, ownerPublicKey, activePublicKey, authorizer);
        UnSignTransaction unSignTransaction = buildUnSignTransaction(action);
        log.debug("eos create account unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    /**
     * Same build, sign and push sequence as the resource overload.
     */
    @Override
    public TransactionResult createAccount(String account, String ownerPublicKey, String activePublicKey, String authorizer, String authorizerPrivateKey) {
        UnSignTransaction unSignTransaction = createAccount(account, ownerPublicKey, activePublicKey, authorizer);
        SignedTransaction signedTransaction = signTransactionLocally(unSignTransaction, authorizerPrivateKey);
        return pushTransaction(signedTransaction.toUnpushedTransaction());
    }

    private void checkCreateAccountArgument(String account, String ownerPublicKey, String activePublicKey) {
        Preconditions.checkArgument(StringUtils.isNotBlank(account), "account is not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(ownerPublicKey), "owner publicKey is not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(activePublicKey), "active publicKey is not null");
    }

    /**
     * Action on account "eosio" named "newaccount", authorized by authorizer@active; its data
     * comes from abiJsonToBin over the creator, name, owner and active map.
     */
    private Action buildCreateAccountAction(String account, String ownerPublicKey, String activePublicKey, String authorizer){
        Action action = new Action();
        action.setAccount("eosio");
        action.setName("newaccount");
        Authorizer author = new Authorizer(authorizer, AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(author));
        Map<String, Object> paramMap = buildCreateAccountParamMap(account, ownerPublicKey, activePublicKey, authorizer);
        AbiJsonToBinResult abiJsonToBinResult = abiJsonToBin(action, paramMap);
        action.setData(abiJsonToBinResult.getBinargs());
        return action;
    }

    /**
     * {"creator":"<authorizer>","name":"<account>","owner":{"threshold":1,"keys":[{"key":"<ownerPublicKey>","weight":1}],"accounts":[],"waits":[]},"active":{"threshold":1,"keys":[{"key":"<activePublicKey>","weight":1}],"accounts":[],"waits":[]}}
     */
    private Map<String, Object> buildCreateAccountParamMap(String account, String ownerPublicKey, String activePublicKey, String authorizer){
        // Owner and active each get a fresh map from buildPermissionMap, so the two structures
        // share no objects.
        Map<String, Object> paramMap = new HashMap(16);
        paramMap.put("creator", authorizer);

        paramMap.put("name", account);
        Map<String, Object> owner = buildPermissionMap(ownerPublicKey);
        paramMap.put("owner", owner);

        Map<String, Object> activeMap = buildPermissionMap(activePublicKey);
        paramMap.put("active", activeMap);
        return paramMap;
    }

    /**
     * Single-key authority with threshold 1 and key weight 1, so a signature by publicKey alone
     * (weight 1 ≥ threshold 1) satisfies the permission; it has no account or wait entries.
     */
    private Map<String, Object> buildPermissionMap(String publicKey){
        Map<String, Object> keyMap = new HashMap<>(16);
        keyMap.put("weight", 1);
        keyMap.put("key", publicKey);

        Map<String, Object> permissionMap = new HashMap<>(16);
        permissionMap.put("threshold", 1);
        permissionMap.put("keys", Arrays.asList(keyMap));
        permissionMap.put("accounts", Arrays.asList());
        permissionMap.put("waits", Arrays.asList());
        return permissionMap;
    }
}
