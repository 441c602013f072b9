/*
 * Contract shared by all serializers: write one value of type T to an ObjectOutput.
 */
package org.brivobex.eos.fc.serializers;

import java.io.IOException;
import java.io.ObjectOutput;

public interface EosSerializer<T> {
    public void serialize(ObjectOutput fcout, T data) throws IOException;
}
