package FenreRo;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MAC computation over javax.crypto. The JCA algorithm is the one given, else the scheme name.
 */
class MacEngine {

    private final String algorithm;
    private byte[] key;
    private Mac mac;
    private byte[] result = new byte[0];

    MacEngine(String schemeName, String algorithm) {
        this.algorithm = algorithm != null ? algorithm : schemeName;
    }

    void setKey(byte[] key) {
        this.key = key;
    }

    void init() throws CryptoException {
        try {
            mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException("Cannot initialize MAC " + algorithm + ": " + e.getMessage(), e);
        }
    }

    /** Feeds input; a MAC produces no output until doFinal, so out is not written. */
    void update(byte[] in, int offset, int length, byte[] out, int outOffset) {
        mac.update(in, offset, length);
    }

    void doFinal(byte[] in, int offset, int length) {
        mac.update(in, offset, length);
        result = mac.doFinal();
    }

    byte[] getMac() {
        return result;
    }

    void reset() {
        mac.reset();
        result = new byte[0];
    }
}
