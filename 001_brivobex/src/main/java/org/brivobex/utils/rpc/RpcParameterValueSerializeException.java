/*
 * Unchecked wrapper for a failure while serializing a parameter value.
 */
package org.brivobex.utils.rpc;

public class RpcParameterValueSerializeException extends RuntimeException {


    public RpcParameterValueSerializeException(Throwable throwable) {
        super("参数值序列化错误!", throwable);
    }


}
