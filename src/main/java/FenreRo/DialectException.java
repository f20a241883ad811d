package FenreRo;

/**
 * The package's checked exception: the code (or source) that raised it and its message.
 */
public class DialectException extends Exception {

    private final String code;

    public DialectException(String message) {
        this("", message);
    }

    public DialectException(String code, String message) {
        super(message);
        this.code = code;
    }

    public DialectException(String code, String message, String location) {
        this(code, location == null ? message : message + location);
    }

    public DialectException(String message, Throwable cause) {
        super(message, cause);
        this.code = "";
    }

    public String getCode() {
        return code;
    }
}
