/*
 * Unchecked error reporting that no instance exists for the named service.
 */
package org.brivobex.utils.rpc;

public class RpcServiceInstanceNotFoundException extends RuntimeException {


    public RpcServiceInstanceNotFoundException(String serviceName) {
        super("服务实例不存在! " + serviceName);
    }


}
