/*
 * Holds a fastjson-mapped reply whose binargs string and untyped scope and auth values come from
 * snake_case keys.
 */
package org.brivobex.eos.domain.bin;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class AbiJsonToBinResult {
    @JSONField(name = "binargs")
    private String binargs;
    @JSONField(name = "required_scope")
    private Object requiredScope;
    @JSONField(name = "required_auth")
    private Object requiredAuth;
}
