package org.brivobex.eos.domain.transaction;

import java.util.List;

import lombok.Data;
import org.brivobex.eos.fc.EOSTypeEnum;
import org.brivobex.eos.fc.annotations.BinSerializeOptions;

/**
 * One contract call: binary layout is account, name, authorization, data in this field order.
 * data holds the hex string of the serialized arguments (abi_json_to_bin's binargs); a node's trace
 * gives the decoded arguments.
 */
@Data
public class Action {

    /**
     * account and name are encoded as 8-byte names, so they must be valid EOS names.
     */
    @BinSerializeOptions(eosType = EOSTypeEnum.NAME)
    private String account;

    @BinSerializeOptions(eosType = EOSTypeEnum.NAME)
    private String name;

    /**
     * A varuint32 count is written first, then each Authorizer field by field.
     */
    @BinSerializeOptions(eosType = EOSTypeEnum.DEFAULT)
    private List<Authorizer> authorization;

    /**
     * Written as a varuint32 length followed by the bytes: "0aff" gives 02 0a ff.
     */
    @BinSerializeOptions(eosType = EOSTypeEnum.BYTES)
    private Object data;
}
