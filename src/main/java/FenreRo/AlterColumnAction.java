package FenreRo;

class AlterColumnAction extends AlterTableAction {

    AlterColumnAction(ColumnList columns) {
        super(AlterTableActionType.ALTER_COLUMN, columns, false);
    }
}
