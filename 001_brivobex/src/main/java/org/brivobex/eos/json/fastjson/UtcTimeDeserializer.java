/*
 * Plugs into fastjson to turn a node's zoneless time text into a Date read as UTC, whatever the
 * JVM default zone or fastjson's default zone.
 */
package org.brivobex.eos.json.fastjson;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Reads a time as the node writes it: UTC, no zone, e.g. "2019-01-01T00:05:00.500"; what follows
 * the seconds is dropped.
 */
public class UtcTimeDeserializer implements ObjectDeserializer {

    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        // A JSON null gives null before any formatting.
        String text = parser.parseObject(String.class);
        if (text == null) {
            return null;
        }
        // A new SimpleDateFormat on each call, since that class is not thread-safe. With UTC set,
        // "2019-01-01T00:05:00" becomes 1546301100000 ms.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse(String) reads only as far as the pattern needs, so a trailing ".500" is
            // ignored; text whose start does not match raises ParseException.
            return (T) format.parse(text);
        } catch (ParseException ex) {
            throw new JSONException("Invalid time " + text, ex);
        }
    }

    @Override
    public int getFastMatchToken() {
        // Tells fastjson to expect a string token for this value.
        return JSONToken.LITERAL_STRING;
    }
}
