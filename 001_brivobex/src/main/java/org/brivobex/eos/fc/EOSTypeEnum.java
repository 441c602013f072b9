/*
 * Wire types for BinSerializeOptions; DefaultSerializer picks a serializer by the constant itself,
 * not by its id.
 */
package org.brivobex.eos.fc;

public enum EOSTypeEnum {
    FC_UNSIGNED_INT32(0),
    FC_SIGNED_INT32(1),
    BYTES(2),
    NAME(3),
    EXTENSIONS_TYPE(4),
    TIME_POINT_SEC(5),
    UINT16(6),
    UINT32(7),
    POJO(7),
    UINT8(8),
    DEFAULT(99);

    private int id;
    EOSTypeEnum(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }
}
