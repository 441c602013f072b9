package org.brivobex.eos.domain.table;

import java.util.HashMap;

/**
 * table 查询返回行数据
 */
public class Row extends HashMap {
}
