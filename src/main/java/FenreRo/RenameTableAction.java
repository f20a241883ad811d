package FenreRo;

class RenameTableAction extends AlterTableAction {
    private final TableName table;

    RenameTableAction(TableName newTable) {
        super(AlterTableActionType.RENAME_TABLE, new ColumnList(), false);
        this.table = newTable;
    }

    /** The new name of the table. */
    TableName getNewTable() {
        return table;
    }
}
