package org.brivobex.eos.domain.table;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of chain.get_table_rows. json stays true so the node answers rows as objects, which Row
 * maps; without it the node sends hex strings.
 */
@Data
@NoArgsConstructor
public class TableRow {

    private String scope;

    private String code;

    private String table;

    private boolean json = true;

    /**
     * json keeps its initializer value, true, with this constructor as well. The three names are
     * not checked for null.
     */
    public TableRow(String scope, String code, String table) {
        this.scope = scope;
        this.code = code;
        this.table = table;
    }
}
