package FenreRo;

/**
 * The text that stands for a NULL value.
 */
class NullMarker {

    static final String VALUE = "NULL";
    static final String NULL_TEXT = VALUE;
}
