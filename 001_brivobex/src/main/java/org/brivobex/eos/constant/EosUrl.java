package org.brivobex.eos.constant;

/**
 * Each path starts with a slash and carries no host, so a base URL must be prefixed. The chain,
 * wallet, history and account_history groups use different leading segments. A base URL has to
 * serve the group a path belongs to.
 */
public final class EosUrl {
    /**
     * 链网信息
     */
    public static final String CHAIN_INFO_URL = "/chain/get_info";

    /**
     * 区块信息
     * {
     *     "block_num_or_id":18652348
     * }
     */
    public static final String BLOCK_INFO_URL = "/chain/get_block";

    /**
     * 表信息
     */
    public static final String TABLE_ROWS_INFO_URL = "/chain/get_table_rows";

    /**
     * 用户信息
     */
    public static final String ACCOUNT_INFO_URL = "/chain/get_account";

    /**
     * 推送交易
     */
    public static final String PUSH_TRANSACTION_INFO_URL = "/chain/push_transaction";

    /**
     * Convert arguments from json into binary hex
     */
    public static final String ABI_JSON_TO_BIN_INFO_URL = "/chain/abi_json_to_bin";

    /**
     * Convert arguments from binary hex into json
     */
    public static final String ABI_BIN_TO_JSON_INFO_URL = "/chain/abi_bin_to_json";

    /**
     * Get a smart contract's ABI
     */
    public static final String GET_ABI = "/chain/get_abi";

    /**
     * Get a smart contract's Code, binary absi and hash
     */
    public static final String GET_CODE = "/chain/get_code";

    /**
     * sign transaction
     */
    public static final String SIGN_TRANSACTION = "/wallet/sign_transaction";

    /**
     * create wallet
     */
    public static final String CREATE_WALLET = "/wallet/create";

    /**
     * unlock wallet
     */
    public static final String UNLOCK_WALLET = "/wallet/unlock";

    /**
     * list wallets
     */
    public static final String LIST_WALLETS = "/wallet/list_wallets";

    /**
     * import key
     */
    public static final String IMPORT_KEY = "/wallet/import_key";

    /**
     * Retrieve a transaction with a specified ID
     */
    public static final String TRANSACTION_INFO_URL = "/history/get_transaction";

    /**
     * Retrieve all actions with specific account name referenced in authorization or receiver
     */
    public static final String GET_ACTION_KEY = "/history/get_actions";

    /**
     * Fetch all accounts created by a key and currently have control of the key
     */
    public static final String GET_KEY_ACCOUNTS = "/account_history/get_key_accounts";


}
