/*
 * Holds one actor and permission pair, with both fields marked for binary serialization as the EOS
 * name type; the two-argument constructor stores its second argument as the permission.
 */
package org.brivobex.eos.domain.transaction;

import lombok.Data;
import org.brivobex.eos.fc.EOSTypeEnum;
import org.brivobex.eos.fc.annotations.BinSerializeOptions;

@Data
public class Authorizer {

    @BinSerializeOptions(eosType = EOSTypeEnum.NAME)
    private String actor;

    @BinSerializeOptions(eosType = EOSTypeEnum.NAME)
    private String permission;

    /**
     * @param actor 名字
     * @param type  类型 active,dpos;等
     */
    public Authorizer(String actor, String type) {
        this.actor = actor;
        this.permission = type;
    }

    public Authorizer() {
    }
}
