package FenreRo;

import java.util.TreeMap;

/** The named values of an operation's result (names ignore case). */
class ResultData extends TreeMap<String, String> {
    ResultData() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
