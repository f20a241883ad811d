package FenreRo;

/**
 * HTTP/3 frame (RFC 9114, section 7.1): type and payload length as QUIC variable-length
 * integers, then the payload. Subclasses fill and parse the payload through the hooks.
 */
abstract class Http3Frame {

    protected long type;
    protected byte[] payload = Constants.EMPTY_BYTES;

    protected void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /** Hook that builds the payload. */
    protected void writePayload() {
    }

    /** Hook that parses the payload. */
    protected void readPayload() {
    }

    /** The whole frame: type, length, payload. */
    public byte[] encode() {
        writePayload();
        FrameBuffer buffer = new FrameBuffer();
        buffer.writeVarInt(type);
        buffer.writeVarInt(payload.length);
        buffer.writeBytes(payload);
        return buffer.toByteArray();
    }

    /** Reads a frame from data and parses its payload; returns the bytes used. */
    public int decode(byte[] data) {
        FrameBuffer buffer = new FrameBuffer(data);
        type = buffer.readVarInt();
        payload = buffer.readBytes((int) buffer.readVarInt());
        readPayload();
        return buffer.position;
    }
}
