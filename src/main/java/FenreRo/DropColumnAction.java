package FenreRo;

class DropColumnAction extends AlterTableAction {

    DropColumnAction(ColumnList columns, boolean ifExists) {
        super(AlterTableActionType.DROP_COLUMN, columns, ifExists);
    }
}
