/*
 * Holds a contract account, an action name and arguments keyed by field name, for packing into
 * binary.
 */
package org.brivobex.eos.domain.bin;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * abi_json_to_bin 请求：合约账户、动作名与按字段名给出的参数。
 */
@Data
@AllArgsConstructor
public class AbiJsonToBin {

    private String code;

    private String action;

    private Map<String, Object> args;
}
