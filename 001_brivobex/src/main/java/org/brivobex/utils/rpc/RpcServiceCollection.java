/*
 * Registry of RPC service metadata. Services are added from an instance, an interface and optional
 * custom parsers. They are listed, looked up by name, or removed by interface.
 */
package org.brivobex.utils.rpc;

import org.brivobex.utils.rpc.parser.RpcParser;

public interface RpcServiceCollection {


    /**
     * 获取所有服务
     */
    RpcServiceMeta[] getServices();

    /**
     * 获取指定的服务
     */
    RpcServiceMeta getService(String serviceName);

    /**
     * 增加 RPC 服务
     */
    <T> void addService(Object actualInstance, Class<T> serviceInterface, RpcParser... customParameterParsers);


    /**
     * 移除 RPC 服务
     */
    void removeService(Class<?> serviceInterface);


}
