package FenreRo;

/**
 * Nested part of a message: length-prefixed bytes followed by the part's type tag.
 */
class FirstPart extends MessageBase {

    byte[] data = Constants.EMPTY_BYTES;

    FirstPart() {
        type = 1;
    }

    @Override
    public void writeTo(PacketWriter message) {
        message.writeInt(data.length);
        message.write(data);
        message.writeType(type);
    }

    @Override
    protected int readFrom(byte[] bytes, int headerSize) {
        valid = false;
        if (headerSize + 4 > bytes.length) {
            return headerSize;
        }
        int length = PacketWriter.readInt(bytes, headerSize);
        int pos = headerSize + 4;
        if (length < 0 || pos + length > bytes.length) {
            return headerSize;
        }
        data = java.util.Arrays.copyOfRange(bytes, pos, pos + length);
        return readFields(bytes, pos + length);
    }
}
