/*
 * Lists system accounts with Chinese descriptions; all three constants carry the same account name
 * "eosio", so getAccount cannot tell them apart, and only the constant and its description do.
 */
package org.brivobex.eos.constant;

public enum SystemAccount {
    EOSIO("eosio", "eos初始化账户"),
    EOSIO_SYSTEM("eosio", "系统合约的账户"),
    EOSIO_FUND("eosio", "基金会账户");

    private String account;
    private String desc;

    SystemAccount(String account, String desc) {
        this.account = account;
        this.desc = desc;
    }

    public String getAccount() {
        return account;
    }
    public String getDesc() {
        return desc;
    }
}
