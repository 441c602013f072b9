/*
 * RpcException whose message is only the given type's fully qualified name.
 */
package org.brivobex.utils.rpc;

public class RpcServiceTypeException extends RpcException {


    public RpcServiceTypeException(Class<?> serviceType) {
        super(serviceType.getName());
    }


}
