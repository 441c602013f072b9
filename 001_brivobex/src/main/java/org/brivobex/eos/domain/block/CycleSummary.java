/*
 * Groups a cycle's transactions with its read and write lock values, which stay untyped Objects as
 * parsed.
 */
package org.brivobex.eos.domain.block;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

import java.util.List;

/**
 * @Description: cycle_summary
 */

@Data
public class CycleSummary {

    @JSONField(name = "read_locks")
    private Object readLocks;
    @JSONField(name = "write_locks")
    private Object writeLocks;
    private List<BlockTransaction> transactions;
}
