/*
 * Wraps a byte array and records its size; the array can come from ASCII text, raw bytes or the
 * unsigned magnitude of a BigInteger. A buffer can be sliced into a copy, joined to others with
 * concat, or printed as uppercase hex.
 */
package org.brivobex.eos.fc.buffer;

import com.google.common.base.Preconditions;

import java.math.BigInteger;
import java.util.Arrays;

import org.spongycastle.util.BigIntegers;

public class FcBuffer {
    private byte[] data;

    public int getSize() {
        return size;
    }

    /**
     * Every constructor sets it to data.length, and concat copies by it.
     */
    private int size;

    public FcBuffer(int size) {
        this.data = new byte[size];
        this.size = size;
    }

    public FcBuffer(String asciiStr) {
        // Each char is narrowed to its low 8 bits, so characters above 0xFF lose their high bits.
        this.data = new byte[asciiStr.length()];
        for (int i = 0; i < data.length; ++i) {
            data[i] = (byte)asciiStr.charAt(i);
        }
        this.size = asciiStr.length();
    }

    public FcBuffer(byte[] data) {
        // The array is kept, not copied, so later writes to it show through this buffer, just as
        // writes through getData do.
        this.data = data;
        this.size = data.length;
    }

    public FcBuffer(BigInteger d) {
        this.data = BigIntegers.asUnsignedByteArray(d);
        this.size = data.length;
    }

    public FcBuffer(BigInteger d, int size) {
        // The big-endian magnitude is left-padded with zeros to size bytes, and spongycastle
        // throws if the value needs more bytes than that.
        this.data = BigIntegers.asUnsignedByteArray(size, d);
        this.size = data.length;
    }

    public void fill(byte b) {
        Arrays.fill(this.data, b);
    }

    public FcBuffer concat(FcBuffer another) {
        return FcBuffer.concat(this, another);
    }

    public byte[] getData() {
        return this.data;
    }

    public FcBuffer slice(int start, int length) {
        byte[] sliced = new byte[length];
        System.arraycopy(this.data, start, sliced, 0, length);
        return new FcBuffer(sliced);
    }

    @Override
    public String toString() {
        // Covers the whole array with two uppercase digits per byte, so {0x0A, 0xFF} gives "0AFF".
        char[] hexChars = new char[data.length * 2];
        for ( int j = 0; j < data.length; j++ ) {
            int v = data[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static FcBuffer concat (FcBuffer... fcBuffers) {
        Preconditions.checkArgument(fcBuffers != null && fcBuffers.length >= 1);

        if (fcBuffers.length == 1) {
            // A single buffer comes back as the same instance, not a copy.
            return fcBuffers[0];
        }

        // Folds left: with sizes 2, 3 and 1, slot 1 becomes the 5-byte join of the first two and
        // slot 2 the 6-byte join of all three. Slots of the passed array are overwritten along the
        // way.
        for (int i = 1; i < fcBuffers.length; ++i) {
            FcBuffer prev = fcBuffers[i-1];
            FcBuffer curr = fcBuffers[i];
            FcBuffer combined = new FcBuffer(prev.size + curr.size);
            System.arraycopy(prev.data, 0, combined.data, 0, prev.size);
            System.arraycopy(curr.data, 0, combined.data, prev.size, curr.size);
            fcBuffers[i] = combined;
        }

        return fcBuffers[fcBuffers.length - 1];
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
}
