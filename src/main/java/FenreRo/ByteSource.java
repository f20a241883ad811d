package FenreRo;

/**
 * Bytes read in order from an array.
 */
class ByteSource {

    private final byte[] data;
    private int position;

    ByteSource(byte[] data) {
        this.data = data;
    }

    /** Bytes left to read. */
    int available() {
        return data.length - position;
    }

    /** Reads up to count bytes into buffer; returns how many were read. */
    int read(byte[] buffer, int offset, int count) {
        int n = Math.min(count, available());
        System.arraycopy(data, position, buffer, offset, n);
        position += n;
        return n;
    }

    /** Next byte 0..255, or -1 at the end. */
    int read() {
        return position < data.length ? data[position++] & 0xFF : -1;
    }
}
