/*
 * Unchecked error reporting that a requested function name does not exist.
 */
package org.brivobex.utils.rpc;

public class RpcMethodNotFoundException extends RuntimeException {


    public RpcMethodNotFoundException(String methodName) {
        super("函数不存在! " + methodName);
    }


}
