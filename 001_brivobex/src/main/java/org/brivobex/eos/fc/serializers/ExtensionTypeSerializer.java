/*
 * Writes the length of an extensions list as a varint, where a null list writes nothing and an
 * empty list writes the single byte 0x00.
 */
package org.brivobex.eos.fc.serializers;

import java.io.IOException;
import java.io.ObjectOutput;
import java.util.List;

import javafx.util.Pair;

public class ExtensionTypeSerializer implements EosSerializer<List<Pair<Integer, String>>> {
    @Override
    public void serialize(ObjectOutput fcout, List<Pair<Integer, String>> data) throws IOException {
        if (data != null) {
            int len = data.size();
            FCUnsignedIntSerializer.INSTANCE.serialize(fcout, Long.valueOf(len));
            if (len == 0) {
                return;
            }

            throw new UnsupportedOperationException();
        }
    }

}
