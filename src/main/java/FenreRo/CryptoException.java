package FenreRo;

/**
 * Failure of a cryptographic operation.
 */
public class CryptoException extends Exception {

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
