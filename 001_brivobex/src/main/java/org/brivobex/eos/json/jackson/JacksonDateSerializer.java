/*
 * Jackson serializer that writes a Date as its epoch seconds inside a JSON string.
 */
package org.brivobex.eos.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Date;

/**
 * 毫秒转换成秒
 *
 */
public class JacksonDateSerializer extends JsonSerializer<Date> {

    @Override
    public void serialize(Date date, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // Integer division truncates, so getTime() 12999 is written as "12".
        String value = date.getTime() / 1000 + "";
        gen.writeString(value);
    }
}
