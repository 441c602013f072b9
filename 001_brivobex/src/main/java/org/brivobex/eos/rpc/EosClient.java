package org.brivobex.eos.rpc;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.brivobex.eos.domain.ChainInfo;
import org.brivobex.eos.domain.account.Account;
import org.brivobex.eos.domain.account.AccountCode;
import org.brivobex.eos.domain.account.AccountNames;
import org.brivobex.eos.domain.account.RequiredAuth;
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
 * Client for the chain's node and wallet calls; overloads that take a private key sign locally and
 * push, the others return an unsigned transaction.
 */
public interface EosClient {


    /**
     * 获取链信息
     */
    ChainInfo getChainInfo();

    /**
     * 获取Block信息
     *
     * @param blockNumberOrId 区块编号或区块ID
     */
    BlockInfo getBlock(Object blockNumberOrId);

    /**
     * 获取交易信息
     */
    TransactionInfo getTransaction(String transactionId);

    /**
     * 获取账号abi
     */
    JSONObject getAbi(String accountName);

    /**
     * 获取账号代码和abi
     */
    AccountCode getCode(String accountName, boolean codeAsWasm);

    /**
     * 查询表
     */
    TableRowResult getTableRow(TableRow tableRow);

    /**
     * 获取账户信息
     */
    Account getAccount(String accountName);

    /**
     * 将参数从json格式转化为bin格式
     *
     * @param action 封装的 action内容
     * @param args   key=>value
     */
    AbiJsonToBinResult abiJsonToBin(Action action, Map<String, Object> args);


    /**
     * abi_bin_to_json
     */
    AbiBinToJsonResult abiBinToJson(AbiBinToJson request);

    /**
     * 发布已签名交易
     *
     * @param unpushedTransaction 交易
     */
    TransactionResult pushTransaction(UnpushedTransaction unpushedTransaction);

    /**
     * 使用 远程签名
     */
    SignedTransaction signTransactionRemotely(UnSignTransaction transaction, String privateKey);

    /**
     * 本地签名
     */
    SignedTransaction signTransactionLocally(UnSignTransaction transaction, String privateKey);

    /**
     * 部署合约
     *
     * @param accountName  部署到此账户
     * @param codePath     代码文件路径
     * @param abiPath      abi文件路径
     * @param authorization 被授权人
     */
    UnSignTransaction deployContract(String accountName, String codePath, String abiPath, String authorization);

    /**
     * 部署合约
     *
     * @param accountName 部署到此账户
     * @param codePath    代码文件路径
     * @param abiPath     abi文件路径
     * @param authCode     授权关键字
     * @param privateKey   私钥
     */
    TransactionResult deployContract(String accountName, String codePath, String abiPath, String authCode, String privateKey);


    /**
     * 调用智能合约
     *
     * @param action  封装的 action内容
     * @param argsMap key=>value
     */
    UnSignTransaction invokeContract(Action action, Map<String, Object> argsMap);

    /**
     * 调用智能合约
     *
     * @param action  封装的 action内容
     * @param argsMap key=>value
     * @param key 私钥
     */
    TransactionResult invokeContract(Action action, Map<String, Object> argsMap, String key);

    /**
     * 创建账户并购买资源
     *
     * @param account         新账户名
     * @param ownerPublicKey  所有者公钥
     * @param activePublicKey 活跃者公钥
     * @param authorizer      创建者
     * @param netToken        抵押net的eos数
     * @param cpuToken        抵押cpu的eos数
     * @param ramBytes        购买ram的字节数
     * @param authorizerPrivateKey 创建者私钥
     */
    TransactionResult createAccountWithResource(String account, String ownerPublicKey, String activePublicKey, String authorizer, BigDecimal netToken, BigDecimal cpuToken, Long ramBytes, String authorizerPrivateKey);


    /**
     * 创建账户并购买资源
     *
     * @param account         新账户名
     * @param ownerPublicKey  所有者公钥
     * @param activePublicKey 活跃者公钥
     * @param authorizer      创建者
     * @param netToken        抵押net的eos数
     * @param cpuToken        抵押cpu的eos数
     * @param ramBytes        购买ram的字节数
     */
    UnSignTransaction createAccountWithResource(String account, String ownerPublicKey, String activePublicKey, String authorizer, BigDecimal netToken, BigDecimal cpuToken, Long ramBytes);

    /**
     * 创建账户不带资源
     *
     * @param account         新账户名
     * @param ownerPublicKey  所有者公钥
     * @param activePublicKey 活跃者公钥
     * @param authorizer      创建者
     */
    UnSignTransaction createAccount(String account, String ownerPublicKey, String activePublicKey, String authorizer);

    /**
     * 创建账户不带资源
     *
     * @param account         新账户名
     * @param ownerPublicKey  所有者公钥
     * @param activePublicKey 活跃者公钥
     * @param authorizer      创建者
     * @param authorizerPrivateKey 创建者私钥
     */
    TransactionResult createAccount(String account, String ownerPublicKey, String activePublicKey, String authorizer, String authorizerPrivateKey);


    /**
     * 转账
     *
     * @param from  来源账户名
     * @param to    目标账户名
     * @param amount eos数量
     * @param memo  备注
     * @param authCode 授权账户
     */
    UnSignTransaction transfer(String from, String to, String amount, String memo, String authCode);

    /**
     * 资产冻结
     */
    UnSignTransaction lock(String account, String udt, String authCode);

    /**
     * 资产解冻
     */
    UnSignTransaction unlock(String account, String uct, String authCode);

    /**
     * 资产返还
     */
    UnSignTransaction repay(String account, long billTime, String udt, String authCode);


    /**
     * 更新账户权限
     *
     * @param account    账户
     * @param permission 权限名
     * @param parent     父权限
     * @param auth       权限属性
     */
    UnSignTransaction updateAuthWithInit(String account, String permission, String parent, RequiredAuth auth);

    /**
     * 将未被签名的action打包
     */
     UnSignTransaction packageActions(List<Action> actions);

    /**
     * 创建钱包
     *
     * @param name 钱包名
     */
    String createWallet(String name);


    /**
     * 解锁钱包
     *
     * @param name         钱包名
     * @param passwrodHash 密码的hash值
     */
    String unlockWallet(String name, String passwrodHash);

    /**
     * 列出钱包
     */
    String[] listWallets();

    /**
     * 设置钱包中的私钥
     *
     * @param walletName 钱包名
     * @param key        私钥
     */
    String importPrivateKey(String walletName, String key);

    /**
     * 根据name获得操作记录
     */
     ActionHistory getActions(String accountName,long position, int offset);

    /**
     * 根据publickey 获取所有相关用户名称
     */
    public AccountNames getAccountsByKey(String pubKey);

    /**
     * 更新账户权限，本地签名
     *
     * @param account  账户
     * @param permission   要更新的权限名
     * @param auth 权限属性
     * @param privateKey 私钥
     */
    TransactionResult updateAuth(String account, String permission, RequiredAuth auth, String privateKey);

    /**
     * 更新账户权限
     *
     * @param account    账户
     * @param permission 要更新的权限名
     * @param auth       权限属性
     */
    UnSignTransaction updateAuth(String account, String permission, RequiredAuth auth);

    /**
     * 设置系统关联信息
     *
     * @param account 用户账户
     * @param eosPath 路径uuid或者文件系统全路径
     * @param ipfsHash ipfs 哈希
     * @param size    数据大小
     */
    UnSignTransaction setLink(String account, String eosPath, String ipfsHash,long size);
}
