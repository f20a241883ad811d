package FenreRo;

import java.util.Arrays;

/**
 * Builds a byte array. The backing array always has exactly length() bytes, and clear()
 * drops it, so an array handed out by getBuffer() is never written again.
 */
class ByteArrayBuilder {

    private byte[] buffer = Constants.EMPTY_BYTES;

    void clear() {
        buffer = Constants.EMPTY_BYTES;
    }

    /** Appends data[from..to). */
    void append(byte[] data, int from, int to) {
        int length = buffer.length;
        buffer = Arrays.copyOf(buffer, length + to - from);
        System.arraycopy(data, from, buffer, length, to - from);
    }

    int length() {
        return buffer.length;
    }

    byte[] getBuffer() {
        return buffer;
    }

    byte[] toByteArray() {
        return buffer.clone();
    }
}
