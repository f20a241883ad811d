package FenreRo;

/** Reads a table constraint up to the end of the statement or the next top-level comma. */
class ConstraintParser {

    /** The constraint keeps its text as written, so the dialect's name rules are not applied. */
    ConstraintParser(BaseSqlDialect dialect) {
    }

    Constraint parse(TokenStream stream) throws Exception {
        int start = stream.getPosition();
        while (!stream.isEnd() && !stream.peek().matches(",") && !stream.peek().matches(")")) {
            if (stream.peek().matches("("))
                ParserUtils.skipParentheses(stream);
            else
                stream.next();
        }
        return new Constraint(stream.getInput().substring(start, stream.getPosition()).trim());
    }
}
