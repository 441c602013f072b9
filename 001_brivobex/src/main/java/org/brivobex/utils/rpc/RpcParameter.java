package org.brivobex.utils.rpc;

/**
 * RPC服务函数的参数
 */
public interface RpcParameter {


}
