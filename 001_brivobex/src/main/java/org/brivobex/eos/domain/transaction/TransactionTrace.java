/*
 * Serializable fastjson mapping of one trace entry: its receipt, action, elapsed time, CPU usage
 * figures, console output and transaction id, with nested inline traces kept as untyped objects.
 */
package org.brivobex.eos.domain.transaction;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class TransactionTrace implements Serializable {

    private Object receipt;
    private Action act;
    private long elapsed;
    @JSONField(name = "cpu_usage")
    private long cpuUsage;
    @JSONField(name = "console")
    private String console;
    @JSONField(name = "total_cpu_usage")
    private long totalCpuUsage;
    @JSONField(name = "trx_id")
    private String trxId;
    @JSONField(name = "inline_traces")
    private List<Object> inlineTraces;
}
