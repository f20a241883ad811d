package FenreRo;

/** Where a log line comes from; fills the tokens of a log line from that source. */
interface LogContext {
    /** Log lines about a database. */
    Label DATABASE = new Label("Database");

    /** Appends the value of the named token to the buffer; false when the token is not this context's. */
    boolean appendProperty(StringBuffer buffer, String token);

    /** A context named by a text, e.g. "Database: PostgreSQL [Insert Temporary Table Mode]". */
    final class Label implements LogContext {
        private final String text;

        Label(String text) {
            this.text = text;
        }

        /** This context for a product, e.g. a database product. */
        public Label forProduct(String product) {
            return new Label(text + ": " + product);
        }

        public Label withSuffix(String suffix) {
            return new Label(text + " " + suffix);
        }

        @Override
        public boolean appendProperty(StringBuffer buffer, String token) {
            if (token.equalsIgnoreCase("Context")) {
                buffer.append(text);
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
