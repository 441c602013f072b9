/*
 * Data of one remote call: service, method and return type names, parameter values, and the token,
 * timestamp and signature that authenticate it.
 */
package org.brivobex.utils.rpc;

public interface RpcServiceInvokeArgument {


    /**
     * 获取服务名
     */
    String getService();


    /**
     * 函数
     */
    String getMethod();


    /**
     * 获取返回值类型
     */
    String getReturnType();


    /**
     * 参数表
     */
    RpcParameterValue[] getParameters();


    /**
     * 令牌
     */
    String getToken();


    /**
     * 时间戳
     */
    long getTimestamp();


    /**
     * 签名
     */
    String getSign();


}
