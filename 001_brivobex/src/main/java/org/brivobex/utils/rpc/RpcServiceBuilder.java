/*
 * Derives a service name from a type, and builds service metadata from an instance, its type and
 * its parameter parsers.
 */
package org.brivobex.utils.rpc;

import org.brivobex.utils.rpc.parser.RpcParser;

public interface RpcServiceBuilder {

    String getServiceName(Class<?> type);


    <T> RpcServiceMeta build(T serviceInstance, Class<? extends T> serviceType, RpcParser[] parameterParsers);


}
