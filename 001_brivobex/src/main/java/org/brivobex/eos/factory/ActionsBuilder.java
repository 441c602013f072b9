/*
 * Collects chain actions for account creation, bandwidth staking and unstaking, and RAM purchase
 * and sale, and hands them out as a list. Each with* call builds an Action whose contract and name
 * come from ContractAction, authorizes it by one account at the active permission, and fills a
 * parameter map. It then asks EosClient to serialize that map to binary arguments, stores the
 * result as the action's data, and appends the action. Because every with* call returns this,
 * calls can be chained, and build() returns the actions in call order and then empties the
 * builder. Serialization runs inside each with* call, so if the client call throws, that action is
 * never appended.
 */
package org.brivobex.eos.factory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.brivobex.eos.constant.AccountPermission;
import org.brivobex.eos.domain.bin.AbiJsonToBinResult;
import org.brivobex.eos.domain.mortgage.BrivoBexAsset;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.Authorizer;
import org.brivobex.eos.enums.contract.ContractAction;
import org.brivobex.eos.rpc.EosClient;

/**
 * 链上动作的构造工厂
 */
public class ActionsBuilder {
    /**
     * Used only to turn parameter maps into the binary data stored on each action.
     */
    private EosClient eosClient;
    /**
     * Holds actions in the order their with* methods were called; build() replaces it with a fresh
     * list.
     */
    private List<Action> actions = new ArrayList<>();

    public ActionsBuilder(EosClient eosClient) {
        this.eosClient = eosClient;
    }

    /**
     * 新建账户
     */
    public ActionsBuilder withNewAccount(String account, String ownerPublicKey, String activePublicKey, String authorizer) {
        // The authorizer account both signs at the active permission and is recorded as the
        // creator; owner and active each get a one-key permission built from the matching public
        // key.
        final Action action = buildCreateAccountAction(authorizer);
        final Map<String, Object> paramMap = buildCreateAccountParamMap(account, ownerPublicKey, activePublicKey, authorizer);
        action.setData(serialToBin(action, paramMap));
        this.actions.add(action);
        return this;
    }

    /**
     * delegatebw
     */
    public ActionsBuilder withDelegatebw(String payer, String receiver, double stakeNetQuantity, double stakeCpuQuantity, boolean transfer) {
        // The payer signs and is sent as "from". Both amounts are wrapped as BrivoBexAsset values
        // with the " SYS" suffix, and their string form is what the serializer receives.
        final Action action = buildDelegateBwAction(payer, AccountPermission.ACTIVE.getValue());
        final BrivoBexAsset stakeNetQuantityAsset = new BrivoBexAsset(stakeNetQuantity, " SYS");
        final BrivoBexAsset stakeNetCpuAsset = new BrivoBexAsset(stakeCpuQuantity," SYS");
        final Map<String, Object> paramMap = buildDelegateBwParamMap(payer, receiver
                , stakeNetQuantityAsset.toString(), stakeNetCpuAsset.toString(), transfer);
        action.setData(serialToBin(action, paramMap));
        this.actions.add(action);
        return this;
    }

    /**
     * undelegatebw
     */
    public ActionsBuilder withUndelegatebw(String from, String receiver, double unStakeNetQuantity, double unStakeCpuQuantity) {
        // Mirrors withDelegatebw but has no transfer flag; the "from" account signs and the two
        // amounts become SYS asset strings.
        final Action action = buildUndelegateBwAction(from, AccountPermission.ACTIVE.getValue());
        final BrivoBexAsset unstakeNetQuantityAsset = new BrivoBexAsset(unStakeNetQuantity, " SYS");
        final BrivoBexAsset unstakeNetCpuAsset = new BrivoBexAsset(unStakeCpuQuantity," SYS");
        final Map<String, Object> paramMap = buildUndelegateBwParamMap(from, receiver
                , unstakeNetQuantityAsset.toString(), unstakeNetCpuAsset.toString());
        action.setData(serialToBin(action, paramMap));
        this.actions.add(action);
        return this;
    }

    /**
     * The keys must match the undelegatebw action's field names, because the map is serialized by
     * those names; being protected, subclasses may override it.
     */
    protected Map<String, Object> buildUndelegateBwParamMap(String from, String receiver, String unstakeNetQuantity, String unstakeCpuQuantity) {
        final Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("from",from);
        paramMap.put("receiver",receiver);
        paramMap.put("unstake_net_quantity",unstakeNetQuantity);
        paramMap.put("unstake_cpu_quantity",unstakeCpuQuantity);
        return paramMap;
    }

    /**
     * The parent argument is the permission name given to the single Authorizer.
     */
    private Action buildUndelegateBwAction(String authorizer, String parent) {
        Action action = new Action();
        action.setAccount(ContractAction.EOSIO_UNDELEGATEBW.getContract());
        action.setName(ContractAction.EOSIO_UNDELEGATEBW.getAction());
        final Authorizer author = new Authorizer(authorizer,parent);
        action.setAuthorization(Arrays.asList(author));
        return action;
    }


    /**
     * buyram
     */
    public ActionsBuilder withBuyram(String payer, String receiver, double quant) {
        // The payer signs, and quant is wrapped as a SYS asset whose string form is sent as
        // "quant".
        final Action action = buildBuyRamAction(payer, AccountPermission.ACTIVE.getValue());
        final BrivoBexAsset quantAsset = new BrivoBexAsset(quant, " SYS");
        final Map<String, Object> paramMap = buildBuyRamParamMap(payer, receiver, quantAsset.toString());
        action.setData(serialToBin(action, paramMap));
        this.actions.add(action);
        return this;
    }

    /**
     * buyrambytes
     */
    public ActionsBuilder withBuyramBytes(String payer, String receiver, int bytes) {
        // Unlike withBuyram, the amount is an int byte count that is placed in the map unchanged.
        final Action action = buildBuyRamBytesAction(payer, AccountPermission.ACTIVE.getValue());
        final Map<String, Object> paramMap = buildBuyRamBytesParamMap(payer, receiver, bytes);
        action.setData(serialToBin(action, paramMap));
        this.actions.add(action);
        return this;
    }

    /**
     * sellram
     */
    public ActionsBuilder withSellramBytes(String account, int bytes) {
        // The account both signs and is named in the data; the bytes value goes into the parameter
        // map, while buildSellRamBytesAction does not use it.
        final Action action = buildSellRamBytesAction(account,bytes);
        final Map<String,Object> paramMap = buildSellRamBytesParamMap(account,bytes);
        action.setData(serialToBin(action,paramMap));
        this.actions.add(action);
        return this;
    }

    private Action buildSellRamBytesAction(String account, int bytes) {
        Action action = new Action();
        action.setAccount(ContractAction.EOSIO_SELLRAM.getContract());
        action.setName(ContractAction.EOSIO_SELLRAM.getAction());
        final Authorizer author = new Authorizer(account,AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    private Map<String, Object> buildSellRamBytesParamMap(String account, int bytes) {
        final Map<String,Object> paramMap = new HashMap<>(16);
        paramMap.put("account",account);
        paramMap.put("bytes",bytes);
        return paramMap;
    }

    /**
     * Copies the list so the caller owns the result, then starts an empty list so later calls
     * begin a new batch; a second build() with no with* calls in between returns an empty list.
     */
    public List<Action> build(){
        List<Action> result = new ArrayList<>(this.actions);
        this.actions = new ArrayList<>();
        return result;
    }

    private Action buildCreateAccountAction(String authorizer) {
        final Action action = new Action();
        action.setAccount(ContractAction.EOSIO_CREATEACCOUNT.getContract());
        action.setName(ContractAction.EOSIO_CREATEACCOUNT.getAction());
        final Authorizer author = new Authorizer(authorizer,AccountPermission.ACTIVE.getValue());
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    /**
     * 原生NewAccount
     */
    private Map<String, Object> buildCreateAccountParamMap(String account, String ownerPublicKey, String activePublicKey, String authorizer) {
        // The creator field is set to the signing authorizer, and name is set to the new account.
        final Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("creator",authorizer);
        paramMap.put("name",account);
        final Map<String, Object> owner = buildPermissionMap(ownerPublicKey);
        paramMap.put("owner",owner);
        final Map<String, Object> activeMap = buildPermissionMap(activePublicKey);
        paramMap.put("active",activeMap);
        return paramMap;
    }

    /**
     * Owner或者active
     */
    private Map<String, Object> buildPermissionMap(String publicKey) {
        // Each permission needs a threshold of 1, and its single key has weight 1, so that key
        // alone satisfies it; the accounts and waits lists stay empty.
        final Map<String, Object> keyMap = new HashMap<>(16);
        keyMap.put("weight",1);
        keyMap.put("key",publicKey);
        final Map<String, Object> permissionMap = new HashMap<>(16);
        permissionMap.put("threshold",1);
        permissionMap.put("keys", Arrays.asList(keyMap));
        permissionMap.put("accounts",Arrays.asList());
        permissionMap.put("waits",Arrays.asList());
        return permissionMap;
    }

    private Map<String, Object> buildBuyRamBytesParamMap(String payer, String receiver, int bytes) {
        final Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("payer",payer);
        paramMap.put("receiver",receiver);
        paramMap.put("bytes",bytes);
        return paramMap;
    }

    private Action buildBuyRamAction(String authorizer, String parent) {
        final Action action = new Action();
        action.setAccount(ContractAction.EOSIO_BUYRAM.getContract());
        action.setName(ContractAction.EOSIO_BUYRAM.getAction());
        final Authorizer author = new Authorizer(authorizer,parent);
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    protected Map<String, Object> buildBuyRamParamMap(String payer, String receiver, String quant) {
        final Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("payer",payer);
        paramMap.put("receiver",receiver);
        paramMap.put("quant",quant);
        return paramMap;
    }

    /**
     * The transfer boolean is passed through unchanged next to the two asset strings.
     */
    protected Map<String, Object> buildDelegateBwParamMap(String payer, String receiver, String stakeNetQuantity, String stakeCpuQuantity, boolean transfer) {
        final Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("from",payer);
        paramMap.put("receiver",receiver);
        paramMap.put("stake_net_quantity",stakeNetQuantity);
        paramMap.put("stake_cpu_quantity",stakeCpuQuantity);
        paramMap.put("transfer",transfer);
        return paramMap;
    }

    private Action buildDelegateBwAction(String authorizer, String parent) {
        final Action action = new Action();
        action.setAccount(ContractAction.EOSIO_DELEGATEBW.getContract());
        action.setName(ContractAction.EOSIO_DELEGATEBW.getAction());
        final Authorizer author = new Authorizer(authorizer,parent);
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    private Action buildBuyRamBytesAction(String authorizer, String parent) {
        final Action action = new Action();
        action.setAccount(ContractAction.EOSIO_BUYRAMBYTES.getContract());
        action.setName(ContractAction.EOSIO_BUYRAMBYTES.getAction());
        final Authorizer author = new Authorizer(authorizer,parent);
        action.setAuthorization(Arrays.asList(author));
        return action;
    }

    /**
     * Every map built here has entries, so the client path is taken and its binargs are returned;
     * a null or empty map would instead give the fixed string "0000" without calling the client.
     */
    private String serialToBin(Action action, Map<String, Object> paramMap) {
        if (MapUtils.isNotEmpty(paramMap)){
            final AbiJsonToBinResult abiJsonToBinResult = abiJsonToBin(action, paramMap);
            return abiJsonToBinResult.getBinargs();
        }

        return "0000";
    }

    /**
     * Passes both the action and its parameter map to the client, which returns the serialized
     * result.
     */
    private AbiJsonToBinResult abiJsonToBin(Action action, Map<String, Object> paramMap) {
        return this.eosClient.abiJsonToBin(action,paramMap);
    }
}
