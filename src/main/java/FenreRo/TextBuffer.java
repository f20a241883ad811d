package FenreRo;

/** A reusable text value. */
class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    void clear() {
        text.setLength(0);
    }

    void setValue(String value) {
        text.setLength(0);
        if (value != null) {
            text.append(value);
        }
    }

    String getValue() {
        return text.toString();
    }

    String getText() {
        return text.toString();
    }

    int length() {
        return text.length();
    }

    /** The text as a signed int; 0 when empty. */
    int toInt() {
        String s = text.toString().trim();
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** The text as a signed long; 0 when empty. */
    long toLong() {
        String s = text.toString().trim();
        return s.isEmpty() ? 0L : Long.parseLong(s);
    }
}
