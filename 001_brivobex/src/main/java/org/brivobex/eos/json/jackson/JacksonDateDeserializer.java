/*
 * Jackson deserializer that reads the current token's text as a millisecond count and turns it
 * into a Date.
 */
package org.brivobex.eos.json.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

/**
 * 毫秒时间戳转换成日期
 *
 */
public class JacksonDateDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        String valStr = jsonParser.getText();
        // Text such as "1500" gives Date(1500); text that is not a whole number throws
        // NumberFormatException.
        long value = Long.valueOf(String.valueOf(valStr));
        return new Date(value);
    }
}
