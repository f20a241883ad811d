package FenreRo;

/** One SQL token: its kind, its text (unquoted) and whether it was a quoted identifier. */
class Token {
    final TokenType type;
    final String text;
    final boolean quoted;

    Token(TokenType type, String text, boolean quoted) {
        this.type = type;
        this.text = text;
        this.quoted = quoted;
    }

    /** True for an unquoted keyword or symbol with this text, ignoring case. */
    boolean matches(String value) {
        return !quoted && type != TokenType.Literal && text != null && text.equalsIgnoreCase(value);
    }
}
