package FenreRo;

/** A reference to a named column, optionally of a table. */
class ColumnRef extends ColumnInfo {

    ColumnRef(String name) {
        super(null, name);
    }

    ColumnRef(TableName table, String name) {
        super(table, name);
    }
}
