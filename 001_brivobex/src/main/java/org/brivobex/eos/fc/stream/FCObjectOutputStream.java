/*
 * Wraps another stream and turns DataOutput calls into bytes for it. Every multi-byte number goes
 * out lowest byte first through writeLittleEndian, and every byte ends in the wrapped stream's
 * write. writeObject passes the whole object to DefaultSerializer, which calls back into this
 * stream's primitive writers. flush and close pass straight through to the wrapped stream.
 */
package org.brivobex.eos.fc.stream;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.brivobex.eos.fc.serializers.DefaultSerializer;
import org.brivobex.eos.fc.serializers.FCUnsignedIntSerializer;

/**
 * Writes the EOS binary form: fixed-width numbers little-endian, objects field by field through
 * DefaultSerializer, which picks each field's serializer from its @BinSerializeOptions.
 */
public class FCObjectOutputStream extends OutputStream implements ObjectOutput {
    private final OutputStream out;

    public FCObjectOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void writeObject(Object obj) throws IOException {
        // The serializer writes back into this same stream, so nested fields get the same
        // little-endian layout as top-level ones.
        DefaultSerializer.INSTANCE.serialize(this, obj);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void writeBoolean(boolean v) throws IOException {
        write(v ? 1 : 0);
    }

    @Override
    public void writeByte(int v) throws IOException {
        write(v);
    }

    @Override
    public void writeShort(int v) throws IOException {
        // Only the low two bytes of v are written and higher bits are dropped: 0x12345 gives 45
        // then 23.
        writeLittleEndian(v, 2);
    }

    @Override
    public void writeChar(int v) throws IOException {
        writeLittleEndian(v, 2);
    }

    @Override
    public void writeInt(int v) throws IOException {
        writeLittleEndian(v, 4);
    }

    @Override
    public void writeLong(long v) throws IOException {
        writeLittleEndian(v, 8);
    }

    @Override
    public void writeFloat(float v) throws IOException {
        // Writes the IEEE bit pattern as a little-endian int, so the float's exact value is kept.
        writeInt(Float.floatToIntBits(v));
    }

    @Override
    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    @Override
    public void writeBytes(String s) throws IOException {
        // Writes the low eight bits of each char as one byte, with no length before them.
        for (int i = 0; i < s.length(); i++) {
            write(s.charAt(i));
        }
    }

    @Override
    public void writeChars(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            writeChar(s.charAt(i));
        }
    }

    /**
     * An EOS string: varint byte length, then the UTF-8 bytes.
     */
    @Override
    public void writeUTF(String s) throws IOException {
        // The length counts UTF-8 bytes, not chars: "é" is one char but two bytes, so its prefix
        // is 2.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        FCUnsignedIntSerializer.INSTANCE.serialize(this, (long) bytes.length);
        write(bytes);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    /**
     * Shifts by whole bytes, lowest first: 300 with size 2 gives 0x2C then 0x01. write(int) keeps
     * only the low eight bits, so the int cast loses nothing.
     */
    private void writeLittleEndian(long v, int size) throws IOException {
        for (int i = 0; i < size; i++) {
            write((int) (v >>> (8 * i)));
        }
    }
}
