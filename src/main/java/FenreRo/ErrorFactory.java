package FenreRo;

/**
 * Builds the package's checked exception from a message with {0} placeholders.
 */
class ErrorFactory {

    static ParseException create(String pattern, Object... args) {
        return new ParseException(StringUtils.format(pattern, args));
    }

    static ParseException createException(String message) {
        return new ParseException(message);
    }
}
