package FenreRo;

/** Base of the SQL expression model; a literal's value is held here. */
abstract class Expression implements ColumnSpec {
    protected ValueHolder value;

    public ValueHolder getValue() {
        return value;
    }
}
