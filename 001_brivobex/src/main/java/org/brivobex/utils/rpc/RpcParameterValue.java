package org.brivobex.utils.rpc;

/**
 * RPC 参数值
 */
public interface RpcParameterValue extends RpcParameter {


    /**
     * 获取值的真实类型
     */
    String getValueType();


    /**
     * 获取值
     */
    String getValue();


}
