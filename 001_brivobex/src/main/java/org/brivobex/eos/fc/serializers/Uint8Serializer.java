/*
 * Writes the low 8 bits of a Short as one byte, so 300 becomes 0x2C.
 */
package org.brivobex.eos.fc.serializers;

import java.io.IOException;
import java.io.ObjectOutput;

public class Uint8Serializer implements EosSerializer<Short>{
    @Override
    public void serialize(ObjectOutput fcout, Short data) throws IOException {
        fcout.writeByte(data.byteValue());
    }
}
