package FenreRo;

/**
 * A tagged binary message. Its base field is the type tag, written after the message's own
 * content (PacketWriter.writeType) and checked when read back: valid tells whether it matched.
 */
abstract class MessageBase {

    protected int type;
    boolean valid;

    public abstract void writeTo(PacketWriter message) throws DataWindowException;

    /** Reads the message from data at headerSize; returns the position after what was read. */
    protected abstract int readFrom(byte[] data, int headerSize);

    /** Reads the base fields at pos and sets valid; returns the position after them. */
    protected int readFields(byte[] data, int pos) {
        valid = pos < data.length && (data[pos] & 0xFF) == type;
        return valid ? pos + 1 : pos;
    }
}
