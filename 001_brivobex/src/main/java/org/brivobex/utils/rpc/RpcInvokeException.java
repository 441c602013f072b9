/*
 * Unchecked error for a failed RPC service call, with a fixed failure prefix on its message.
 */
package org.brivobex.utils.rpc;

public class RpcInvokeException extends RuntimeException {


    public RpcInvokeException(String message) {
        super("RPC 服务执行失败!" + message);
    }


    public RpcInvokeException(Throwable throwable) {
        super("RPC 服务执行失败!", throwable);
    }


}
