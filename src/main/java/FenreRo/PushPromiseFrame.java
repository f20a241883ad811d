/*
 * Encodes and decodes a frame whose payload is a variable-length push id followed by the encoded
 * field-section bytes. writePayload builds the payload from the two fields, and readPayload
 * refills both fields from the payload.
 */
package FenreRo;

/******************************************************************************
 * HTTP/3 PUSH_PROMISE frame: a push id followed by an encoded field section.
 */
class PushPromiseFrame extends Http3Frame {
  /**
   * Stays -1 until readPayload sets it from a received payload.
   */
  private long pushId = -1;
  private byte[] encodedFieldSection = Constants.EMPTY_BYTES;
  
  public PushPromiseFrame() {
    // PUSH_PROMISE frame type
    type = 5L;
  }
  
  public byte[] getEncodedFieldSection() {
    return encodedFieldSection;
  }
  
  @Override
  protected void writePayload() {
    FrameBuffer buffer = new FrameBuffer();
    buffer.writeVarInt(pushId);
    buffer.writeBytes(encodedFieldSection);
    setPayload(buffer.toByteArray());
  }
  
  @Override
  protected void readPayload() {
    FrameBuffer buffer = new FrameBuffer(payload);
    // The push id must be read first, since the field-section bytes start right after its
    // variable-length encoding.
    pushId = buffer.readVarInt();
    encodedFieldSection = buffer.readBytes(buffer.readLength());
  } 
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[Http3.PushPromiseFrame] Length(" + payload.length 
    + "), PushId(" + pushId 
    + "), EncodedFieldSection(" + ByteFormatter.format(encodedFieldSection) + ")");
    return sb.toString();
  }

}
