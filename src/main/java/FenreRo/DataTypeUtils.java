package FenreRo;

import java.util.ArrayList;
import java.util.List;

/** Data type and column definition parsing and writing. */
final class DataTypeUtils {
    /** Words that end a type name in a column definition. */
    private static final String[] TYPE_END = {"NOT", "NULL", "DEFAULT", "PRIMARY", "UNIQUE", "CHECK", "REFERENCES",
            "CONSTRAINT", "COLLATE", "GENERATED", "USING"};

    private DataTypeUtils() {
    }

    /** The type with its length and scale, e.g. numeric(10,2). */
    static String toSqlType(String type, String length, String scale) {
        if (StringUtils.isEmpty(length)) {
            return type;
        }
        return type + "(" + length + (StringUtils.isEmpty(scale) ? "" : "," + scale) + ")";
    }

    static String getTypeSql(String type, String length, String scale) {
        return toSqlType(type, length, scale);
    }

    static String buildTypeSpec(String type, String length, String scale) {
        return toSqlType(type, length, scale);
    }

    static String toIdentifier(Token token, BaseSqlDialect dialect) throws Exception {
        return dialect.formatToken(token);
    }

    /** Reads a type name of one or more words and its arguments; typeToken is its first word when already read. */
    static DataTypeInfo parseDataType(TokenStream stream, Token typeToken) throws Exception {
        Token first = typeToken != null ? typeToken : stream.next();
        if (first.type != TokenType.Identifier) {
            throw stream.error("Expected a data type but found " + first.text + ".");
        }
        StringBuilder name = new StringBuilder(first.text);
        List<String> args = new ArrayList<>();
        while (true) {
            Token ahead = stream.peek();
            if (ahead.matches("(") && args.isEmpty()) {
                stream.next();
                while (!stream.peek().matches(")") && !stream.isEnd()) {
                    Token arg = stream.next();
                    if (!arg.matches(",")) {
                        args.add(arg.text);
                    }
                }
                stream.expect(")");
            } else if (ahead.type == TokenType.Identifier && !ahead.quoted && !StringUtils.contains(TYPE_END, ahead.text)) {
                name.append(' ').append(stream.next().text);
            } else {
                break;
            }
        }
        return new DataTypeInfo(name.toString(), args.toArray(new String[0]));
    }

    /** Reads "name type [NOT NULL | NULL | DEFAULT value | PRIMARY KEY | UNIQUE]..."; nameToken is the name when already read. */
    static ColumnDefinition parseColumnDefinition(TokenStream stream, Token nameToken, BaseSqlDialect dialect) throws Exception {
        ColumnDefinition column = new ColumnDefinition();
        column.name = toIdentifier(nameToken != null ? nameToken : stream.next(), dialect);
        DataTypeInfo type = parseDataType(stream, null);
        column.dataType = type.getTypeName();
        if (type.getArgs().length >= 1)
            column.length = type.getArgs()[0];
        if (type.getArgs().length >= 2)
            column.scale = type.getArgs()[1];

        while (true) {
            Token ahead = stream.peek();
            if (ahead.matches("NOT")) {
                stream.next();
                stream.expect("NULL");
            } else if (ahead.matches("NULL") || ahead.matches("UNIQUE")) {
                stream.next();
            } else if (ahead.matches("PRIMARY")) {
                stream.next();
                stream.expect("KEY");
                column.primaryKey = true;
            } else if (ahead.matches("DEFAULT")) {
                stream.next();
                int start = stream.getPosition();
                do {
                    if (stream.peek().matches("(")) {
                        ParserUtils.skipParentheses(stream);
                    } else {
                        stream.next();
                    }
                } while (!stream.isEnd() && !stream.peek().matches(",") && !stream.peek().matches(")")
                        && !StringUtils.contains(TYPE_END, stream.peek().text));
                column.defaultValue = stream.getInput().substring(start, stream.getPosition()).trim();
            } else {
                return column;
            }
        }
    }

    /** The SQL of an operator node; NEGATE is written as -(operand). */
    static String toSql(ExpressionNode node, ExpressionBuilder builder) throws Exception {
        if (StringUtils.equalsIgnoreCase(node.getOperator(), "NEGATE")) {
            return "-(" + builder.build(node.getArguments().get(0)) + ")";
        }
        return builder.build(node);
    }
}
