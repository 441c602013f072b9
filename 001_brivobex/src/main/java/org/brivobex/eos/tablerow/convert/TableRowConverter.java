/*
 * Declares the single conversion from a table Row to a value of type T.
 */
package org.brivobex.eos.tablerow.convert;

import org.brivobex.eos.domain.table.Row;

public interface TableRowConverter<T> {
    T convert(Row row);
}
