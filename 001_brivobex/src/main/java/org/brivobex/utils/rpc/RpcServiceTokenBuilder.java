package org.brivobex.utils.rpc;

import org.brivobex.utils.DateUtils;

/**
 * RPC 调用令牌生成器
 */
public interface RpcServiceTokenBuilder {


    /**
     * 构建 Rpc Token, 默认为当前 Unix 秒数
     */
    default String buildToken() {
        // Tokens built within the same second are equal.
        return String.valueOf(DateUtils.unixSec());
    }


}
