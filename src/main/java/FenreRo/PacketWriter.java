package FenreRo;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of a tagged binary message: one-byte type tags, big-endian ints, raw bytes.
 */
class PacketWriter {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    void write(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    void writeType(int type) {
        out.write(type);
    }

    void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write(value >>> shift);
        }
    }

    byte[] toBytes() {
        return out.toByteArray();
    }

    static int readInt(byte[] data, int pos) {
        return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
    }
}
