package FenreRo;

import java.util.ArrayList;
import java.util.List;

/** Parsing helpers shared by the dialects. */
final class ParserUtils {
    private ParserUtils() {
    }

    /** Reads [catalog.][schema.]name. */
    static TableName parseTableName(TokenStream stream, BaseSqlDialect dialect) throws Exception {
        List<String> parts = parseDottedName(stream, dialect);
        int n = parts.size();
        return TableName.of(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1)).build();
    }

    static TableName parseConstraintName(TokenStream stream, BaseSqlDialect dialect) throws Exception {
        return parseTableName(stream, dialect);
    }

    static Constraint parseConstraint(TokenStream stream, ConstraintParser parser) throws Exception {
        return parser.parse(stream);
    }

    /** Reads [table.]column. */
    static ColumnRef parseColumnRef(TokenStream stream, BaseSqlDialect dialect) throws Exception {
        List<String> parts = parseDottedName(stream, dialect);
        String column = parts.remove(parts.size() - 1);
        if (parts.isEmpty()) {
            return new ColumnRef(column);
        }
        int n = parts.size();
        return new ColumnRef(TableName.of(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1)).build(), column);
    }

    /** Consumes a parenthesized group, nested ones included. */
    static void skipParentheses(TokenStream stream) throws ParseException {
        stream.expect("(");
        int depth = 1;
        while (depth > 0) {
            Token token = stream.next();
            if (token.type == TokenType.End)
                throw stream.error("Expected ) but the statement ended.");
            if (token.matches("("))
                depth++;
            else if (token.matches(")"))
                depth--;
        }
    }

    private static List<String> parseDottedName(TokenStream stream, BaseSqlDialect dialect) throws Exception {
        List<String> parts = new ArrayList<>();
        parts.add(DataTypeUtils.toIdentifier(stream.next(), dialect));
        while (stream.peek().matches(".")) {
            stream.next();
            parts.add(DataTypeUtils.toIdentifier(stream.next(), dialect));
        }
        return parts;
    }
}
