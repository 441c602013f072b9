/*
 * Supplies the call step for the abstract service factory by passing the service info, method and
 * resolved parameters to the injected handler. Parameter resolution keeps the base-class behaviour
 * unchanged.
 */
package org.brivobex.utils.rpc;

import java.lang.reflect.Method;

public class DefaultRpcServiceFactory extends AbstractRpcServiceFactory {


    private final RpcServiceInvokeHandler invokeHandler;


    public DefaultRpcServiceFactory(RpcServiceInvokeHandler invokeHandler) {
        this.invokeHandler = invokeHandler;
    }


    @Override
    protected RpcParameterValue[] resolveParameters(Method method, Object[] parameters) {
        return super.resolveParameters(method, parameters);
    }


    @Override
    protected Object doInvoke(RpcServiceInfo service, Method method, RpcParameterValue[] parameters) {
        // Whatever the handler returns becomes the result of the call.
        return invokeHandler.invoke(service, method, parameters);
    }


}
