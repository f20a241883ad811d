package FenreRo;

import java.io.ByteArrayOutputStream;

/**
 * Writes or reads QUIC variable-length integers (RFC 9000, section 16): the two high bits of
 * the first byte give the length (1, 2, 4 or 8 bytes), the rest is the value, big-endian.
 */
class VarIntBuffer {

    protected final ByteArrayOutputStream out;
    protected final byte[] data;
    protected int position;

    /** A buffer to write to. */
    VarIntBuffer() {
        out = new ByteArrayOutputStream();
        data = null;
    }

    /** A buffer reading data. */
    VarIntBuffer(byte[] data) {
        out = null;
        this.data = data;
    }

    void writeVarInt(long value) {
        int prefix;
        int length;
        if (value < 0 || value > 0x3FFFFFFFFFFFFFFFL) {
            throw new IllegalArgumentException("value out of the variable-length integer range: " + value);
        } else if (value < 0x40) {
            prefix = 0;
            length = 1;
        } else if (value < 0x4000) {
            prefix = 1;
            length = 2;
        } else if (value < 0x40000000L) {
            prefix = 2;
            length = 4;
        } else {
            prefix = 3;
            length = 8;
        }
        for (int i = length - 1; i >= 0; i--) {
            int b = (int) (value >>> (8 * i)) & 0xFF;
            out.write(i == length - 1 ? b | prefix << 6 : b);
        }
    }

    long readVarInt() {
        int first = data[position++] & 0xFF;
        int length = 1 << (first >>> 6);
        long value = first & 0x3F;
        for (int i = 1; i < length; i++) {
            value = value << 8 | (data[position++] & 0xFF);
        }
        return value;
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
