package FenreRo;

/** A node of a parsed statement (column, literal, condition...); a literal's value (or a column's assigned one) is its value. */
interface ColumnSpec {
    ValueHolder getValue();

    default ValueHolder getLiteral() {
        return getValue();
    }
}
