package FenreRo;

/**
 * Base of the message digests: subclasses hold the state, this class carries the public hashing calls.
 */
public abstract class DigestBase {

    /** Size of the digest in bits. */
    protected int digestBits;
    /** The last digest computed. */
    protected byte[] result;

    /** Starts a new digest. */
    public abstract void reset();

    /** Feeds len bytes of b from offset. */
    protected abstract void update(byte[] b, int offset, int len);

    /** Pads the input and returns the digest; the state is spent afterwards. */
    protected abstract byte[] digest();

    /** Feeds all the bytes of data. */
    public void update(byte[] data) {
        update(data, 0, data.length);
    }

    /** Returns the digest of the bytes fed since the last reset and starts a new digest. */
    public byte[] finish() {
        byte[] out = digest();
        reset();
        return out;
    }
}
