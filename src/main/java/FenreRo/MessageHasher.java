package FenreRo;

/**
 * A keyed hash fed in chunks.
 */
public interface MessageHasher {

    void init(String schemeName, byte[] secretKey) throws CryptoException;

    void update(byte[] buffer, int offset, int length, boolean isFinalize) throws CryptoException;

    void reset() throws CryptoException;

    byte[] getOutput();
}
