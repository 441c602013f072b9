/*
 * Unchecked error for a type name that has no registered parameter converter.
 */
package org.brivobex.utils.rpc;

public class RpcParameterParserNotFoundException extends RuntimeException {


    public RpcParameterParserNotFoundException(String typeName) {
        super("参数转换器不存在! " + typeName);
    }


}
