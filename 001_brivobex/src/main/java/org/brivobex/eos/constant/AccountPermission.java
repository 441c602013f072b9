/*
 * Maps the three account permission names to constants, each with a Chinese description, and looks
 * a constant up by its name.
 */
package org.brivobex.eos.constant;

public enum AccountPermission {
    OWNER("owner", "owner权限"),
    ACTIVE("active", "active权限"),
    EOSIOCODE("eosio.code", "eosio.code权限");

    private String value;
    private String desc;

    AccountPermission(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Scans the constants in order and returns null when no value matches, including for null
     * input.
     */
    public static AccountPermission getPermissionByValue(String value){
        for(AccountPermission accountPermission : AccountPermission.values()){
            if(accountPermission.getValue().equals(value)){
                return accountPermission;
            }
        }
        return null;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }
}
