package FenreRo;

enum AlterTableActionType {
    ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN, RENAME_TABLE, RENAME_COLUMN
}
