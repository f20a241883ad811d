package FenreRo;

import java.util.regex.Matcher;

/** A match operation of a RegexHelper over one input text. */
class RegexMatch {

    private final String input;
    private final Matcher matcher;

    RegexMatch(String input, Matcher matcher) {
        this.input = input;
        this.matcher = matcher;
    }

    /** Finds the next match. */
    boolean find() {
        return matcher.find();
    }

    /** The input with the current match replaced ($n refers to its groups); the rest is kept. */
    String replace(String replaceWith) {
        StringBuffer sb = new StringBuffer();
        matcher.appendReplacement(sb, replaceWith);
        matcher.appendTail(sb);
        return sb.toString();
    }
}
