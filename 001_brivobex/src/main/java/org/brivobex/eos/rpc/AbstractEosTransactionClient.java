/*
 * Assembles unsigned EOSIO transactions for a token transfer, a mortgage lock, unlock or repay, a
 * storage link record, and a permission update. Each public method pairs an action builder with a
 * parameter builder. The action builder fills an Action with the contract account, the action name
 * and one authorizer. The parameter builder puts the contract's argument names into a map, and
 * invokeContract turns the action and map into an UnSignTransaction. Nothing here signs or pushes;
 * callers sign the result and push it themselves, while packageActions instead bundles actions
 * that are already built into one transaction.
 */
package org.brivobex.eos.rpc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.extern.slf4j.Slf4j;
import org.brivobex.eos.constant.AccountPermission;
import org.brivobex.eos.domain.account.RequiredAuth;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.Authorizer;
import org.brivobex.eos.domain.transaction.UnSignTransaction;
import org.brivobex.eos.enums.contract.ContractAction;
import org.brivobex.eos.rpc.api.EosApi;

@Slf4j
public abstract class AbstractEosTransactionClient extends AbstractEosAccountClient {

    public AbstractEosTransactionClient(EosApi eosApi) {
        super(eosApi);
    }

    /**
     * The authorizer, not from, signs the action at its active permission. The two are passed
     * separately and are not compared here.
     */
    @Override
    public UnSignTransaction transfer(@Nonnull String from, @Nonnull String to, @Nonnull String amount, @Nullable String memo,
                                      @Nonnull String authorizer) {
        log.info("transfer from:{}, to:{}, amount:{}, memo:{}", from, to, amount, memo);
        Action action = buildTransferAction(authorizer);
        Map<String, Object> paramMap = buildTransferParamMap(from, to, amount, memo);
        // A null memo is stored as a null map value, since HashMap accepts null values.
        UnSignTransaction unSignTransaction = invokeContract(action, paramMap);
        log.debug("eos transfer unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    @Override
    public UnSignTransaction lock(String account, String udt, String authorizer) {
        log.info("lock account:{}, udt:{}:", account, udt);
        // A lock is the mortgage contract's create action. The account goes under "name" and the
        // asset string under "quantity".
        Action action = buildLockAction(authorizer);
        Map<String, Object> paramMap = buildLockParamMap(account, udt);
        UnSignTransaction unSignTransaction = invokeContract(action, paramMap);
        log.debug("eos lock unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    @Override
    public UnSignTransaction unlock(String account, String uct, String authorizer) {
        log.info("unlock account:{}, uct:{}:", account, uct);
        // An unlock maps to the mortgage contract's withdraw action, with the same name and
        // quantity arguments as a lock.
        Action action = buildUnlockAction(authorizer);
        Map<String, Object> paramMap = buildUnlockParamMap(account, uct);
        UnSignTransaction unSignTransaction = invokeContract(action, paramMap);
        log.debug("eos unlock unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    @Override
    public UnSignTransaction packageActions(List<Action> actions) {

        // The list becomes an array in its original order, so the actions appear in the
        // transaction as listed. An empty list yields an empty array, and a null list throws
        // NullPointerException here.
        return buildUnSignTransaction(actions.toArray(new Action[0]));
    }

    @Override
    public UnSignTransaction repay(String account, long billTime, String udt, String authorizer) {
        log.info("lock repay:{}, udt:{}:", account, udt);
        // A repay adds bill_time to the name and quantity pair, and billTime is passed on as the
        // raw long given by the caller.
        Action action = buildRepayAction(authorizer);
        Map<String, Object> paramMap = buildRepayParamMap(account, billTime, udt);
        UnSignTransaction unSignTransaction = invokeContract(action, paramMap);
        log.debug("eos repay unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    /**
     * 设置系统关联信息
     *
     * @param account  用户账户
     * @param eosPath  路径 uuid或者文件系统全路径
     * @param ipfsHash ipfs 哈希
     * @param size     数据大小
     */
    @Override
    public UnSignTransaction setLink(String account, String eosPath, String ipfsHash, long size) {
        log.info("setLink account:{}, eosPath:{}: ipfsHash:{}", account, eosPath, ipfsHash);
        // The storage action is signed by the link's owner at active permission; no separate
        // authorizer is taken.
        Action action = buildSetLinkAction(account);
        Map<String, Object> paramMap = buildSetLinkParamMap(account, eosPath, ipfsHash, size);
        UnSignTransaction unSignTransaction = invokeContract(action, paramMap);
        log.debug("eos setLink unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    private Action buildSetLinkAction(String authorizer) {
        Action action = new Action();
        action.setAccount(ContractAction.STORAGE_SETLINK.getContract());
        action.setName(ContractAction.STORAGE_SETLINK.getAction());
        Authorizer author = new Authorizer(authorizer, AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    /**
     * 构建用户参数信息
     *
     * @param account  用户ID
     * @param eospath  文件在系统中全路径
     * @param ipfsHash ipfs 哈希
     * @param size     文件大小
     */
    private Map<String, Object> buildSetLinkParamMap(String account, String eospath, String ipfsHash, long size) {
        Map<String, Object> paramMap = new HashMap<>(16);
        // The row key is the path's String.hashCode, an int, so the same path always gives the
        // same key; for example, the path "a" gives 97. eospath must not be null, because hashCode
        // is called on it.
        paramMap.put("pk", eospath.hashCode());
        paramMap.put("owner", account);
        paramMap.put("eos_path", eospath);
        paramMap.put("ipfs_path", ipfsHash);
        paramMap.put("size", size);
        return paramMap;
    }


    @Override
    public UnSignTransaction updateAuthWithInit(String account, String permission, String parent, RequiredAuth auth) {
        log.info("updateAuth account:{}, permission:{} parent:{},auth:{}", account, permission, parent, auth);
        // The authorizer permission is the parent argument, so the action is signed under the
        // parent permission rather than the one being changed; owner, whose parent is "", signs
        // for itself.
        Action action = buildUpdateAuthAction(account, parent.isEmpty() ? permission : parent);
        Map<String, Object> paramMap = buildUpdateAuthMap(account, permission, parent, auth);
        UnSignTransaction unSignTransaction = invokeContract(action, paramMap);
        log.debug("eos updateAuth unSignTransaction:{}", unSignTransaction);
        return unSignTransaction;
    }

    /**
     * Copies the four arguments into the updateauth argument map unchanged. parent may be empty,
     * as it is for owner.
     */
    protected Map<String, Object> buildUpdateAuthMap(String account, String permission, String parent, RequiredAuth auth) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("account", account);
        paramMap.put("permission", permission);
        paramMap.put("parent", parent);
        paramMap.put("auth", auth);
        return paramMap;
    }

    /**
     * The second argument is the permission the authorizer signs with, not a parent link.
     * updateAuthWithInit passes either parent or, when parent is empty, the permission itself.
     */
    private Action buildUpdateAuthAction(String authorizer, String parent) {
        Action action = new Action();
        action.setAccount(ContractAction.EOSIO_UPDATEAUTH.getContract());
        action.setName(ContractAction.EOSIO_UPDATEAUTH.getAction());
        Authorizer author = new Authorizer(authorizer, parent);
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    private Map<String, Object> buildRepayParamMap(String account, long billTime, String udt) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("name", account);
        paramMap.put("bill_time", billTime);
        paramMap.put("quantity", udt);
        return paramMap;
    }

    private Action buildRepayAction(String authorizer) {
        Action action = new Action();
        // Repay, lock and unlock all target the account named "mortgage", and only the action name
        // differs.
        action.setAccount("mortgage");
        action.setName("repay");
        Authorizer author = new Authorizer(authorizer, AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    /**
     * Public builders like this one return a bare Action, which can be collected with others and
     * passed to packageActions to share one transaction.
     */
    public Action buildLockAction(String authorizer) {
        Action action = new Action();
        action.setAccount("mortgage");
        action.setName("create");
        Authorizer author = new Authorizer(authorizer, AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    public Map<String, Object> buildLockParamMap(String account, String udt) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("name", account);
        paramMap.put("quantity", udt);
        return paramMap;
    }

    public Action buildUnlockAction(String authorizer) {
        Action action = new Action();
        action.setAccount("mortgage");
        action.setName("withdraw");
        Authorizer author = new Authorizer(authorizer, AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    public Map<String, Object> buildUnlockParamMap(String account, String uct) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("name", account);
        paramMap.put("quantity", uct);
        return paramMap;
    }

    public Action buildTransferAction(String authorizer) {
        Action action = new Action();
        // This is the system token contract. quantity is passed through as the caller's asset
        // string, so its amount and symbol format are not checked here.
        action.setAccount("eosio.token");
        action.setName("transfer");
        Authorizer author = new Authorizer(authorizer, AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    public Map<String, Object> buildTransferParamMap(String from, String to, String amount, String memo) {
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("from", from);
        paramMap.put("to", to);
        paramMap.put("quantity", amount);
        paramMap.put("memo", memo);
        return paramMap;
    }
}
