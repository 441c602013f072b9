package org.brivobex.eos.json.fastjson;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes a transaction's expiration as the node reads it: UTC, whole seconds, no zone, e.g.
 * "2019-01-01T00:05:00". The node rebuilds the signed bytes from this text, so it must be UTC.
 */
public class ExpirationSerializer implements ObjectSerializer {

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        // A null value becomes JSON null rather than a string.
        if (object == null) {
            serializer.writeNull();
            return;
        }
        // A new format per call, because SimpleDateFormat holds state and must not be shared
        // across threads. Milliseconds are cut off, not rounded.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Without this line the JVM's zone would shift the text, and the node would rebuild
        // different bytes from it.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        serializer.write(format.format((Date) object));
    }
}
