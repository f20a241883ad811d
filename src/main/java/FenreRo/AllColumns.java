package FenreRo;

/** All columns (*) of a query, or of one of its tables (table.*). */
class AllColumns extends AllColumnsRef {
    AllColumns(TableName table) {
        super(table);
    }
}
