/*
 * Names the contract actions the program handles, pairing each on-chain action name with a Chinese
 * description, and resolves an action name back to its constant.
 */
package org.brivobex.eos.constant;

import org.apache.commons.lang3.StringUtils;

public enum ActionType {
    BUY_RAM_BYTES("buyrambytes", "购买存储"),
    DELEGATE_BW("delegatebw", "购买网络带宽"),

    NEWACCOUN("newaccount","创建账号"),
    TRANSFER("transfer","交易"),

    /**
     * SET_CODE and SET_ABI share one description, so getDesc cannot tell them apart; compare by
     * constant or by value instead.
     */
    SET_CODE("setcode","修改合约代码"),
    SET_ABI("setabi","修改合约代码"),

    //系统合约
    INIT_CONTRACT("init","合约初始化"),
    SET_NAME("setname","合约设置名字"),

    ADD_PROV("addprov","添加提供方"),
    ADD_DMD("adddmd","添加需求方"),
    QUIT_PROV("quitprov","退出提供方"),
    QUIT_DMD("quitdmd","退出需求方"),

    QUIT_CONTRACT("quitcontract","退出合约"),
    STOP_CONTRACT("stopcontract","停止合约"),

    SIGN_AS_PROV("signasprov","作为提供方签约"),
    SIGN_AS_DMD("signasdmd","作为需求方签约"),

    RESIGN_AS_PROV("resignasprov","作为提供方解约"),
    RESIGN_AS_DMD("resignasdmd","作为需求方解约"),

    SET_PRICE("setprice","设置价格"),
    SET_HIDDEN("sethidden","设置是否匿踪"),
    SET_SIGNING("setsigning", "设置签约"),
    SET_MCINFO("setmcinfo", "设置多方计算信息"),
    SET_MODEL_INFO("setmodelinfo","设置模型相关"),
    SET_PRV_STATUS("setprvstatus", "提供方配置状态变更"),
    SET_API("setapi", "设置api"),
    SET_SRV_URL("setsrvurl","设置服务地址"),

    APPLY_FORCERT("applyforcert","申请认证"),
    CERTIFY("certify","认证是否通过"),
    ADD_CERTACNT("addcertacnt","添加认证方"),

    COMMODITY_CREATE("create","挂单创建"),
    COMMODITY_MODIFY("modify","修改挂单并上架"),
    COMMODITY_STOP_SELLING("stopselling","商品下架"),

    ORDER_RECHARGE("recharge","买家下单（法币交易）"),
    ORDER_PAID("orderpaid","买家确认付款"),
    ORDER_FINISH("finishorder","卖家确认收款，订单结束"),
    ORDER_CANCEL("cancelorder","买家取消订单"),
    ORDER_EXCHANGE("exchange","买家下单（币币交易）"),
    ORDER_ARBITRATE("arbitrate","处理争议"),
    //eos特殊合约
    UPDATE_AUTH("updateauth", "更新权限");

    /**
     * The on-chain action name that getActionByValue compares against.
     */
    private String value;
    private String desc;

    ActionType(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Null or empty input returns null without scanning; otherwise the first constant in
     * declaration order whose value equals the string exactly is returned, and an unknown name
     * also gives null. Matching is case-sensitive, so "Transfer" finds nothing while "transfer"
     * gives TRANSFER.
     */
    public static ActionType getActionByValue(String value){
        if(StringUtils.isNotEmpty(value)){
            for(ActionType actionType : ActionType.values()){
                if(actionType.getValue().equals(value)){
                    return actionType;
                }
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
