package FenreRo;

/**
 * Builds the exceptions of the CRM requests from a message with {0} placeholders.
 */
class CrmException extends ErrorFactory {

    static ParseException createFormatted(String pattern, Object... args) {
        return create(pattern, args);
    }

    static ParseException fromCause(Throwable cause, String pattern, Object... args) {
        return new ParseException(StringUtils.format(pattern, args), cause);
    }
}
