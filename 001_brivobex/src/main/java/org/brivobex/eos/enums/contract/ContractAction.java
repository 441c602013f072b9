/*
 * Lists known contract and action pairs, each with two flags, and maps either an ordinal or a
 * contract and action name pair back to a constant. Both lookups fall back to ALL when nothing
 * matches, and match treats ALL as a wildcard, so ALL acts as both "unknown" and "accept
 * everything" when filtering.
 */
package org.brivobex.eos.enums.contract;

/**
 * 合约action
 */
public enum ContractAction {
    /**
     *  eosio contract start
     */
    UNSPECIFIED_UPDATEACCOUNT("eosio","update",false,false),

    EOSIO_CREATEACCOUNT("eosio","newaccount",false,false),

    EOSIO_TOKEN_ISSUE("eosio.token","issue",false,false),

    MORTGAGE_TRANSFER("mortgage","transfer",false,true),
    EOSIO_TOKEN_TRANSFER("eosio.token","transfer",false,false),
    MORTGAGE_WITHDRAW("mortgage","withdraw",true,false),
    MORTGAGE_CREATE("mortgage","create",true,true),
    EOSIO_UPDATEAUTH("eosio","updateauth",false,false),
    MORTGAGE_REPAY("mortgage","repay",false,true),
    EOSIO_DELEGATEBW("eosio","delegatebw",true,false),
    EOSIO_BUYRAM("eosio","buyram",true,false),
    EOSIO_BUYRAMBYTES("eosio","buyrambytes",true,false),

    /**
     * UDTrade contract start
     */
    UDTRADE_CREATE("ud.trade","create",false,false),
    UDTRADE_CANCEL("ud.trade","cancelorder",false,false),
    UDTRADE_RECHARGE("ud.trade","recharge",false,false),
    UDTRADE_EXCHANGE("ud.trade","exchange",false,false),

    /**
     * Storage contract start
     */
    STORAGE_SETLINK("storage","setlink"),

    /**
     * unspecific
     */
    EOSIO_SETABI("eosio","setabi"),
    EOSIO_SELLRAM("eosio","sellram",true,false),
    EOSIO_UNDELEGATEBW("eosio","undelegatebw",true,false),

    /**
     * ALL must stay the last constant, because from(int) relies on every other constant having a
     * smaller ordinal; its empty contract and action strings also mean from("", "") returns ALL.
     */
    ALL("","",false,false);

    private String contract;
    private String action;
    private boolean uctRelated;
    private boolean udtRelated;

    /**
     * Constants built with this constructor get both flags false, as STORAGE_SETLINK and
     * EOSIO_SETABI do.
     */
    ContractAction(String contract, String action) {
        this(contract,action,false,false);
    }

    ContractAction(String contract, String action, boolean uctRelated, boolean udtRelated) {
        this.contract = contract;
        this.action = action;
        this.uctRelated = uctRelated;
        this.udtRelated = udtRelated;
    }

    /**
     * An ordinal below ALL's indexes values() directly, and ALL's own ordinal or any higher value
     * returns ALL; a negative value reaches the array and throws ArrayIndexOutOfBoundsException.
     */
    public static ContractAction from(int ordinal){
        if (ordinal < ALL.ordinal()){
            return ContractAction.values()[ordinal];
        }
        return ALL;
    }

    public static ContractAction from(String contractName, String actionName){
        // Scans in declaration order and returns the first constant whose contract and action both
        // equal the arguments; a null or unknown name matches nothing and yields ALL.
        for (ContractAction contractAction:ContractAction.values()){
            if (contractAction.getContract().equals(contractName)
                    && contractAction.getAction().equals(actionName)){
                return contractAction;
            }
        }
        return ALL;
    }

    /**
     * 用于过滤
     */
    public boolean match(String contractName, String actionName) {
        // ALL accepts any pair without a lookup.
        if (this == ALL){
            return true;
        }
        // Any other constant matches only when the pair resolves to that exact constant: ("eosio",
        // "sellram") matches EOSIO_SELLRAM, while an unknown pair resolves to ALL and does not
        // match.
        ContractAction contractActionEnum = ContractAction.from(contractName,actionName);
        return this.equals(contractActionEnum);
    }

    public String getContract() {
        return contract;
    }

    public String getAction() {
        return action;
    }

    public boolean isUctRelated() {
        return uctRelated;
    }

    public boolean isUdtRelated() {
        return udtRelated;
    }
}
