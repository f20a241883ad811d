package FenreRo;

/** Escapes a name for the identifier quotes of a dialect by doubling its closing quote. */
final class NameQuoter {
    private NameQuoter() {
    }

    static String quote(String name, SqlDialectOptions options) {
        String close = String.valueOf(options.closingQuote());
        return name == null ? null : name.replace(close, close + close);
    }
}
