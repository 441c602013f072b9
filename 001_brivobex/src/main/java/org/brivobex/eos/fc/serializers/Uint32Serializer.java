package org.brivobex.eos.fc.serializers;

import java.io.IOException;
import java.io.ObjectOutput;

public class Uint32Serializer implements EosSerializer<Long> {
    @Override
    public void serialize(ObjectOutput fcout, Long data) throws IOException {
        // FCObjectOutputStream writes little-endian, keeping the low 32 bits.
        fcout.writeInt(data.intValue());
    }
}
