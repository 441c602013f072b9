/*
 * Holds one action's execution trace as fastjson parses it, mapping the snake_case JSON keys onto
 * camelCase fields, with accessors generated by Lombok @Data. Console and inline_traces are kept
 * as Object, so whatever JSON shape arrives is stored untyped.
 */
package org.brivobex.eos.domain.transaction.meta;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

import org.brivobex.eos.domain.transaction.Action;

@Data
public class ActionTrace {

    @JSONField(name = "receipt")
    private ActionReceipt receipt;
    /**
     * The operation performed
     */
    @JSONField(name = "act")
    private Action act;
    @JSONField(name = "elapsed")
    private long elapsed;
    @JSONField(name = "cpu_usage")
    private long cpuUsage;
    @JSONField(name = "console")
    private Object console;
    @JSONField(name = "total_cpu_usage")
    private long totalCpuUsage;
    /**
     * As a transaction number
     */
    @JSONField(name = "trx_id")
    private String transactionId;

    @JSONField(name = "inline_traces")
    private Object inlineTraces;
}
