/*
 * Names on-chain tables, each by the contract account that owns it and the table name within that
 * contract. Both strings are fixed for each constant and are read back through the getters.
 */
package org.brivobex.eos.enums.contract;

public enum ContractTable {
    /**
     * EOS源代币
     */
    EosioToken_Accounts("eosio.token","accounts"),
    /**
     * UDT
     */
    Mortgage_Accounts("mortgage","accounts"),
    Mortgage_BillS("mortgage","bills"),
    Mortgage_Stats("mortgage","mortstats"),
    /**
     * UTT
     */
    Storage_Links("storage","links"),

    /**
     * refunds
     */
    Eosio_Refunds("eosio", "refunds");

    private String contract;
    private String name;

    ContractTable(String contract, String name) {
        this.contract = contract;
        this.name = name;
    }

    public String getContract() {
        return contract;
    }

    public String getName() {
        return name;
    }
}
