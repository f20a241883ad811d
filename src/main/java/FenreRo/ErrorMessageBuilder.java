package FenreRo;

/**
 * An error message with its category.
 */
class ErrorMessageBuilder extends ErrorMessage {

    final ErrorCategory category;

    ErrorMessageBuilder(String text) {
        this(ErrorCategory.GENERAL, text);
    }

    ErrorMessageBuilder(ErrorCategory category, String text) {
        super(text);
        this.category = category;
    }
}
