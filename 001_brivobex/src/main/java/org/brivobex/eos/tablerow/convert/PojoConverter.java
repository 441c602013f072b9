/*
 * Maps a row onto any class by serializing it to a JSON string and parsing that string back as the
 * class given at construction.
 */
package org.brivobex.eos.tablerow.convert;

import com.alibaba.fastjson.JSON;

import org.brivobex.eos.domain.table.Row;

public class PojoConverter<T> implements TableRowConverter<T> {
    private Class<T> clazz;

    public PojoConverter(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convert(Row result) {
        String jsonStr = JSON.toJSONString(result);
        return JSON.parseObject(jsonStr, clazz);
    }
}
