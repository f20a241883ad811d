package FenreRo;

/** How a dialect writes SQL: the identifier quote pattern (e.g. "[%s]"), the parameter marker, and whether literals are written inline. */
class SqlDialectOptions {
    private final String identifierFormat;
    final String parameterMarker;
    private boolean inlineLiterals;

    /** The flags after the first are not read by this project. */
    SqlDialectOptions(String identifierFormat, String parameterMarker, boolean inlineLiterals, boolean... otherFlags) {
        this.identifierFormat = identifierFormat;
        this.parameterMarker = parameterMarker;
        this.inlineLiterals = inlineLiterals;
    }

    /** Wraps an (already escaped) identifier in the dialect's quotes. */
    String wrap(String name) {
        return String.format(identifierFormat, name);
    }

    /** The closing quote character of the identifier pattern. */
    char closingQuote() {
        return identifierFormat.charAt(identifierFormat.indexOf("%s") + 2);
    }

    boolean isInlineLiterals() {
        return inlineLiterals;
    }

    void setInlineLiterals(boolean inlineLiterals) {
        this.inlineLiterals = inlineLiterals;
    }
}
