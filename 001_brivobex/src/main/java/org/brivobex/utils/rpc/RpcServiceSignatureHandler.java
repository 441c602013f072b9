package org.brivobex.utils.rpc;

/**
 * In the RSA handler, verify returns false on any error, while sign throws instead.
 */
public interface RpcServiceSignatureHandler {


    /**
     * 签名
     *
     * @param argument 待签名参数
     */
    String sign(RpcServiceInvokeArgument argument);


    /**
     * 验证签名
     *
     * @param argument 待验证的参数
     * @return 是否验证成功
     */
    boolean verify(RpcServiceInvokeArgument argument);


}
