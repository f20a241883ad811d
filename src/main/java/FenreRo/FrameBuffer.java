package FenreRo;

/**
 * Frame payload buffer: QUIC variable-length integers and raw bytes.
 */
class FrameBuffer extends VarIntBuffer {

    FrameBuffer() {
    }

    FrameBuffer(byte[] data) {
        super(data);
    }

    void writeBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    /** Length of what is left to read. */
    int readLength() {
        return data.length - position;
    }

    byte[] readBytes(int length) {
        java.util.Objects.checkFromIndexSize(position, length, data.length);
        byte[] bytes = java.util.Arrays.copyOfRange(data, position, position + length);
        position += length;
        return bytes;
    }
}
