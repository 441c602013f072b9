/*
 * Reads a fastjson date value given in seconds, scales it to milliseconds and lets DateCodec
 * finish the conversion.
 */
package org.brivobex.eos.json.fastjson;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.serializer.DateCodec;

import java.lang.reflect.Type;

/**
 * 秒转换成毫秒
 *
 */
public class SecondDeserializer extends DateCodec {

    public static final SecondDeserializer instance = new SecondDeserializer();

    @Override
    public <T> T cast(DefaultJSONParser parser, Type clazz, Object fieldName, Object val) {
        // Example: 1600 becomes 1600000; text that is not a whole number throws
        // NumberFormatException.
        long value = Long.valueOf(String.valueOf(val)) * 1000;
        return super.cast(parser, clazz, fieldName, value);
    }
}
