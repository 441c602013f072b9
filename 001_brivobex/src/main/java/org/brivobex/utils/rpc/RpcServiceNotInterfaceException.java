/*
 * Unchecked error reporting that a service type is not an interface.
 */
package org.brivobex.utils.rpc;

public class RpcServiceNotInterfaceException extends RuntimeException {

    public RpcServiceNotInterfaceException(String serviceName) {
        super("服务不是一个接口! " + serviceName);
    }


}
