package FenreRo;

/** All columns (*) of a table, or of the statement when the table is null. */
class AllColumnsRef extends ColumnInfo {

    AllColumnsRef(TableName table) {
        super(table, "*");
    }
}
