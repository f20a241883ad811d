/*
 * Carries one variable-length integer push id as an HTTP/3 frame of type 0x0D: writePayload
 * encodes pushId into the payload, and readPayload decodes it back.
 */
package FenreRo;

class MaxPushIdFrame extends Http3Frame {
	/**
	 * Stays -1 until setPushId or readPayload assigns it.
	 */
	private long pushId = -1;

	public MaxPushIdFrame() {
		this.type = 0x0D;
	}

	public void setPushId(long pushId) {
		this.pushId = pushId;
	}
 
	@Override
	protected void writePayload() {
		VarIntBuffer enc = new VarIntBuffer();
		enc.writeVarInt(this.pushId);
		this.setPayload(enc.toByteArray());
	}

	@Override
	protected void readPayload() {
		VarIntBuffer parser = new VarIntBuffer(this.payload);
		this.pushId = parser.readVarInt();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Http3.MaxPushId] Length(" + this.payload.length + "), PushId(" + this.pushId + ")");
		return sb.toString();
	}
}
