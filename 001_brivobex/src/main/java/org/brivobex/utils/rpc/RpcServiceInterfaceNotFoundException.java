/*
 * Unchecked error reporting that the named service's RPC interface does not exist.
 */
package org.brivobex.utils.rpc;

public class RpcServiceInterfaceNotFoundException extends RuntimeException {

    public RpcServiceInterfaceNotFoundException(String serviceName) {
        super("RPC 服务接口不存在! " + serviceName);
    }


}
