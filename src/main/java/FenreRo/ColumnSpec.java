package FenreRo;

/** A node of a parsed statement (column, literal, condition...); a literal's value is its value. */
interface ColumnSpec {
    ValueHolder getValue();
}
