/*
 * Maps the abi_bin_to_json reply: args become a string-keyed map, while required_scope and
 * required_auth stay untyped.
 */
package org.brivobex.eos.domain.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

import lombok.Data;

/**
 * abi_bin_to_json 解析结果
 * 结构：
 * args
 * required_scope
 * required_auth
 */
@Data
public class AbiBinToJsonResult {

    /**
     * args解析后的结构
     */
    @JSONField(name = "args")
    private Map<String, Object> args;

    /**
     * Kept as Object, so callers must inspect its runtime shape.
     */
    @JSONField(name = "required_scope")
    private Object requiredScope;

    /**
     * 权限验证
     */
    @JSONField(name = "required_auth")
    private Object requiredAuth;
}
