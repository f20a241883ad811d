package FenreRo;

/**
 * An error's text, built with {0} placeholders.
 */
class ErrorMessage {

    final String text;

    ErrorMessage(String text) {
        this.text = text;
    }

    static class Builder {
        private String text = "";

        Builder text(String pattern, Object... args) {
            this.text = StringUtils.format(pattern, args);
            return this;
        }

        ErrorMessage build() {
            return new ErrorMessage(text);
        }
    }
}
