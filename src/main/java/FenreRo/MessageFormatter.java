package FenreRo;

/**
 * Message text with {0} placeholders.
 */
class MessageFormatter {

    static String format(String pattern, Object... args) {
        return StringUtils.format(pattern, args);
    }
}
