package org.brivobex.utils.rpc.parser;

/**
 * RPC 参数解析器
 */
public interface RpcParser<T> {

    /**
     * 获取返回值解析后的类型
     */
    Class<T> getReturnType();


    /**
     * 解析参数
     */
    T parse(String content);


}
