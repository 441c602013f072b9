/*
 * Writes a name string as the bytes NameUtils.nameToBytes returns, once NameUtils.isGoodName
 * accepts it; otherwise checkArgument throws before anything is written.
 */
package org.brivobex.eos.fc.serializers;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.ObjectOutput;

import org.brivobex.eos.util.NameUtils;

public class NameSerializer implements EosSerializer<String> {
    @Override
    public void serialize(ObjectOutput fcout, String data) throws IOException {
        Preconditions.checkArgument(NameUtils.isGoodName(data));
        byte[] bytes = NameUtils.nameToBytes(data);
        fcout.write(bytes);
    }
}
