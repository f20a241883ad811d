package FenreRo;

/**
 * The checked exception under its other name (not java.text's): a DialectException.
 */
public class ParseException extends DialectException {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(String code, String message) {
        super(code, message);
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
