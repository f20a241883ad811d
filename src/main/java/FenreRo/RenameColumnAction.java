package FenreRo;

class RenameColumnAction extends AlterTableAction {
    private final ColumnRef oldColumn;
    private final ColumnRef newColumn;

    RenameColumnAction(ColumnRef oldColumn, ColumnRef newColumn) {
        super(AlterTableActionType.RENAME_COLUMN, new ColumnList(), false);
        this.oldColumn = oldColumn;
        this.newColumn = newColumn;
    }

    ColumnRef getOldColumn() {
        return oldColumn;
    }

    ColumnRef getNewColumn() {
        return newColumn;
    }
}
