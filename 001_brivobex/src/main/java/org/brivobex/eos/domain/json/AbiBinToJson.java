/*
 * Holds a contract account, an action name and hex-encoded arguments, for decoding back into named
 * fields.
 */
package org.brivobex.eos.domain.json;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * abi_bin_to_json 请求：合约账户、动作名与十六进制参数。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AbiBinToJson {

    private String code;

    private String action;

    private String binargs;
}
