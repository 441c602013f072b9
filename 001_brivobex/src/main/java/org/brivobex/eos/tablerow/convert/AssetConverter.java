/*
 * Turns a table row into a BrivoBexAsset by parsing the text form of its "balance" value; a row
 * without that value yields null.
 */
package org.brivobex.eos.tablerow.convert;

import org.brivobex.eos.domain.mortgage.BrivoBexAsset;
import org.brivobex.eos.domain.table.Row;

public class AssetConverter implements TableRowConverter<BrivoBexAsset> {
    @Override
    public BrivoBexAsset convert(Row row) {
        Object value = row.get("balance");
        if (value == null) {
            return null;
        }
        String balanceStr = value.toString();
        return BrivoBexAsset.from(balanceStr);
    }
}
