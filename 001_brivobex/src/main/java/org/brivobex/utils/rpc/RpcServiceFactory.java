package org.brivobex.utils.rpc;

/**
 * Returns an object that can be used as the given service type.
 */
public interface RpcServiceFactory {


    /**
     * 构建 RPC 服务
     */
    <T> T newInstance(Class<? extends T> service);


}
