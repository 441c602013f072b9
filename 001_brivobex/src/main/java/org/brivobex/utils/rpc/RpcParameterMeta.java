package org.brivobex.utils.rpc;

import org.brivobex.utils.rpc.parser.RpcParser;

/**
 * RPC 参数元数据
 */
public interface RpcParameterMeta extends RpcParameter {


    /**
     * 获取数据类型
     */
    RpcParameterTypeMeta getParameterType();


    /**
     * 获取数据类型解析器
     */
    RpcParser getParameterParser();


}
