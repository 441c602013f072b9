/*
 * Holds the fields of a transaction before it is signed, for both JSON and binary encoding. Each
 * field pairs one JSON name, used by both fastjson and Jackson, with a BinSerializeOptions type
 * that sets its binary form. Several Java types are wider than their wire types. Lombok's @Data
 * supplies the accessors, equals, hashCode and toString.
 */
package org.brivobex.eos.domain.transaction;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import lombok.Data;
import org.brivobex.eos.fc.EOSTypeEnum;
import org.brivobex.eos.fc.annotations.BinSerializeOptions;
import org.brivobex.eos.json.fastjson.ExpirationSerializer;

@Data
public class UnSignTransaction {
    /**
     * The binary form is a seconds-based time point. fastjson writes the value through
     * ExpirationSerializer, while Jackson uses the pattern, which has no zone or fractional-second
     * field.
     */
    @BinSerializeOptions(eosType = EOSTypeEnum.TIME_POINT_SEC)
    @JSONField(serializeUsing = ExpirationSerializer.class)
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss")
    private Date expiration;

    /**
     * Held as a Long but encoded as a 16-bit unsigned integer, so only values from 0 to 65535 fit
     * the wire type.
     */
    @BinSerializeOptions(eosType = EOSTypeEnum.UINT16)
    @JSONField(name = "ref_block_num")
    @JsonProperty("ref_block_num")
    private Long refBlockNum;

    @BinSerializeOptions(eosType = EOSTypeEnum.UINT32)
    @JSONField(name = "ref_block_prefix")
    @JsonProperty("ref_block_prefix")
    private Long refBlockPrefix;

    @BinSerializeOptions(eosType = EOSTypeEnum.FC_UNSIGNED_INT32)
    @JSONField(name = "net_usage_words")
    @JsonProperty("net_usage_words")
    private Long netUsageWords;

    @BinSerializeOptions(eosType = EOSTypeEnum.UINT8)
    @JSONField(name = "max_cpu_usage_ms")
    @JsonProperty("max_cpu_usage_ms")
    private Short maxCpuUsageMs;

    @BinSerializeOptions(eosType = EOSTypeEnum.FC_UNSIGNED_INT32)
    @JSONField(name = "delay_sec")
    @JsonProperty("delay_sec")
    private Long delaySec;

    @BinSerializeOptions(eosType = EOSTypeEnum.DEFAULT)
    @JSONField(name = "context_free_actions")
    @JsonProperty("context_free_actions")
    private List<Action> contextFreeActions;

    /**
     * Has no JSON name annotation, so both JSON libraries use the field name actions as it stands.
     */
    @BinSerializeOptions(eosType = EOSTypeEnum.DEFAULT)
    private List<Action> actions;

    @BinSerializeOptions(eosType = EOSTypeEnum.EXTENSIONS_TYPE)
    @JSONField(name = "transaction_extensions")
    @JsonProperty("transaction_extensions")
    private List<Object> transactionExtensions;

    public UnSignTransaction(Date expiration, Long refBlockNum, Long refBlockPrefix, Long netUsageWords, Short maxCpuUsageMs, Long delaySec, List<Action> contextFreeActions, List<Action> actions, List<Object> transactionExtensions) {
        this.expiration = expiration;
        this.refBlockNum = refBlockNum;
        this.refBlockPrefix = refBlockPrefix;
        this.netUsageWords = netUsageWords;
        this.maxCpuUsageMs = maxCpuUsageMs;
        this.delaySec = delaySec;
        this.contextFreeActions = contextFreeActions;
        this.actions = actions;
        this.transactionExtensions = transactionExtensions;
    }

    /**
     * Needed because declaring the full constructor removes Java's implicit no-argument one, which
     * bean-style JSON deserializers rely on.
     */
    public UnSignTransaction() {

    }
}
