/*
 * Unchecked wrapper, keeping the cause, for a failure raised while running a function.
 */
package org.brivobex.utils.rpc;

public class RpcMethodInvokeException extends RuntimeException {


    public RpcMethodInvokeException(Throwable cause) {
        super("函数执行失败!", cause);
    }


}
