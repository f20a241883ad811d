package FenreRo;

/** Reads SQL text token by token; the position is the offset after the last consumed token. */
class TokenStream {
    private final String input;
    private int position;
    private Token ahead;
    private int aheadEnd;

    TokenStream(String input) {
        this.input = input;
    }

    String getInput() {
        return input;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
        ahead = null;
    }

    Token peek() {
        if (ahead == null) {
            ahead = read();
        }
        return ahead;
    }

    Token next() {
        Token token = peek();
        position = aheadEnd;
        ahead = null;
        return token;
    }

    Token nextToken() {
        return next();
    }

    boolean isEnd() {
        return peek().type == TokenType.End;
    }

    boolean isAtEnd() {
        return isEnd();
    }

    void expect(String text) throws ParseException {
        Token token = next();
        if (!token.matches(text)) {
            throw error("Expected " + text + " but found " + (token.text == null ? "the end of the statement" : token.text) + ".");
        }
    }

    ParseException error(String message) {
        return new ParseException("SqlParser", message);
    }

    ParseException syntaxError(String message) {
        return error(message);
    }

    private Token read() {
        int i = position;
        int n = input.length();
        while (i < n) {
            if (Character.isWhitespace(input.charAt(i))) {
                i++;
            } else if (input.startsWith("--", i)) {
                int eol = input.indexOf('\n', i);
                i = eol < 0 ? n : eol + 1;
            } else if (input.startsWith("/*", i)) {
                int close = input.indexOf("*/", i + 2);
                i = close < 0 ? n : close + 2;
            } else {
                break;
            }
        }
        if (i >= n) {
            aheadEnd = n;
            return new Token(TokenType.End, null, false);
        }
        char c = input.charAt(i);
        int start = i;
        if (c == '"' || c == '`' || c == '[' || c == '\'') {
            char close = c == '[' ? ']' : c;
            StringBuilder b = new StringBuilder();
            for (i++; i < n; i++) {
                char d = input.charAt(i);
                if (d == close) {
                    if (i + 1 < n && input.charAt(i + 1) == close) {
                        b.append(d);
                        i++;
                    } else {
                        break;
                    }
                } else {
                    b.append(d);
                }
            }
            aheadEnd = Math.min(i + 1, n);
            return c == '\'' ? new Token(TokenType.Literal, b.toString(), false) : new Token(TokenType.Identifier, b.toString(), true);
        }
        if (Character.isDigit(c)) {
            while (i < n && (Character.isDigit(input.charAt(i)) || input.charAt(i) == '.')) {
                i++;
            }
            aheadEnd = i;
            return new Token(TokenType.Number, input.substring(start, i), false);
        }
        if (Character.isLetter(c) || c == '_' || c == '@' || c == '#') {
            while (i < n && (Character.isLetterOrDigit(input.charAt(i)) || "_$@#".indexOf(input.charAt(i)) >= 0)) {
                i++;
            }
            aheadEnd = i;
            return new Token(TokenType.Identifier, input.substring(start, i), false);
        }
        int len = i + 1 < n && java.util.Arrays.asList("<=", ">=", "<>", "!=", "::", "||").contains(input.substring(i, i + 2)) ? 2 : 1;
        aheadEnd = i + len;
        return new Token(TokenType.Symbol, input.substring(i, i + len), false);
    }
}
