package FenreRo;

/**
 * The unchecked exception with a numeric code.
 */
public class DataWindowException extends RuntimeException {

    private final int code;

    public DataWindowException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The kind and message of an error, for message text. */
    public static String describe(Throwable t) {
        return StringUtils.describe(t);
    }
}
