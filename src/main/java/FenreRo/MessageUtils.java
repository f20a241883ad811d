package FenreRo;

/**
 * Message text with {0} placeholders.
 */
class MessageUtils extends MessageFormatter {

    static String getMessage(String text) {
        return text;
    }
}
