/*
 * Performs the actual remote call for a service method, using resolved parameter values.
 */
package org.brivobex.utils.rpc;

import java.lang.reflect.Method;

public interface RpcServiceInvokeHandler {


    Object invoke(RpcServiceInfo serviceInfo, Method method, RpcParameterValue[] parameters);


}
