package FenreRo;

import javax.crypto.Mac;

/**
 * Implements message authentication codes.
 *
 */
public class MacHasher implements MessageHasher
{

    private MacEngine engine;
    private byte[] output = new byte[0];
    private String algorithm = null;

    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * Initialize the MAC.
     *
     * @param schemeName the scheme name.
     * @param secretKey  the secret key.
     */
    @Override
    public void init(String schemeName, byte[] secretKey) throws CryptoException
    {
        this.engine = new MacEngine(schemeName, algorithm);
        this.engine.setKey(secretKey);
        this.engine.init();
    }

    /**
     * Appends bytes to the MAC.
     *
     * @param buffer     the byte buffer.
     * @param offset     the offset within the byte buffer.
     * @param length     the chunk length.
     * @param isFinalize true if the chunk is the final one.
     */
    @Override
    public void update(byte[] buffer, int offset, int length, boolean isFinalize) throws CryptoException
    {
        if (isFinalize)
        {
            this.engine.doFinal(buffer, offset, length);
            this.output = this.engine.getMac();
        }
        else
        {
            this.engine.update(buffer, offset, length, null, 0);
        }
    }

    /**
     * Resets the MAC and clears the last output.
     */
    @Override
    public void reset() throws CryptoException
    {
        this.engine.reset();
        this.output = new byte[0];
    }

    /**
     * Gets the instantaneous value of the MAC.
     *
     * @return the buffer containing the MAC.
     */
    @Override
    public byte[] getOutput()
    {
        return this.output;
    }

    /**
     * Returns whether the algorithm specified by the name is supported.
     *
     * @param algorithm the algorithm name to check.
     * @return true if the algorithm is supported, false otherwise.
     */
    public static boolean isAlgorithmSupported(String algorithm)
    {
        try
        {
            Mac.getInstance(algorithm);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
}
