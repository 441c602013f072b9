/*
 * Holds a blockchain node's chain status as read from JSON, and fastjson's JSONField annotations
 * map each snake_case key such as head_block_num onto a camelCase field. Lombok generates the
 * getters, setters, toString, equals and hashCode, so the class itself has no logic.
 */
package org.brivobex.eos.domain;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ChainInfo {

    @JSONField(name = "server_version")
    private String serverVersion;
    @JSONField(name = "chain_id")
    private String chainId;
    /**
     * Boxed Long fields stay null when their key is absent, which tells a missing value apart from
     * zero.
     */
    @JSONField(name = "head_block_num")
    private Long headBlockNum;
    @JSONField(name = "last_irreversible_block_num")
    private Long lastIrreversibleBlockNum;
    @JSONField(name = "last_irreversible_block_id")
    private String lastIrreversibleBlockId;
    @JSONField(name = "head_block_id")
    private String headBlockId;
    @JSONField(name = "head_block_time", format = "yyyy-MM-ddTHH:mm:ss")
    private Date headBlockTime;
    @JSONField(name = "head_block_producer")
    private String headBlockProducer;
    /**
     * Primitive long limits default to 0 when their key is missing.
     */
    @JSONField(name = "virtual_block_cpu_limit")
    private long virtualBlockCpuLimit;
    @JSONField(name = "virtual_block_net_limit")
    private long virtualBlockNetLimit;
    @JSONField(name = "block_cpu_limit")
    private long blockCpuLimit;
    @JSONField(name = "block_net_limit")
    private long blockNetLimit;
}
