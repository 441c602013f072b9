/*
 * Describes one action record for fastjson: its global and per-account sequence numbers, its block
 * number and time, and its trace, read from snake_case keys.
 */
package org.brivobex.eos.domain.transaction.meta;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import lombok.Data;

@Data
public class ActionMetadata {

    @JSONField(name = "global_action_seq")
    private long globalActionSeq;

    @JSONField(name = "account_action_seq")
    private long accountActionSeq;

    @JSONField(name = "block_num")
    private long blockNum;

    /**
     * The pattern has no zone or fractional-second field.
     */
    @JSONField(name = "block_time", format = "yyyy-MM-dd'T'HH:mm:ss")
    private Date blockTime;

    @JSONField(name = "action_trace")
    private ActionTrace actionTrace;
}
