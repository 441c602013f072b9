/*
 * Unchecked error reporting that the named service's RPC interface is not supported.
 */
package org.brivobex.utils.rpc;

public class RpcServiceInterfaceUnsupportedException extends RuntimeException {


    public RpcServiceInterfaceUnsupportedException(String serviceName) {
        super("RPC 服务接口不支持! " + serviceName);
    }


}
