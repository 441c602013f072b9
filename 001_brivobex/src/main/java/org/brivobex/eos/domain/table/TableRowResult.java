/*
 * Wraps one table query reply: untyped rows plus the more flag.
 */
package org.brivobex.eos.domain.table;

import java.util.List;

import lombok.Data;

/**
 * table 查询结果，行数据需要调用者自行解析。
 */
@Data
public class TableRowResult {

    private List<Row> rows;

    private boolean more;
}
