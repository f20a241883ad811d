package FenreRo;

/** Statement parsing steps shared by the statements. */
final class StatementParser {
    private StatementParser() {
    }

    /** Reads the clauses a statement may have between its keyword and its body; USE has none, so nothing is read. */
    static void parsePrefix(ColumnSet statement, TokenStream stream) {
    }
}
