package FenreRo;

class AddColumnAction extends AlterTableAction {

    /** The second flag is not read by the dialects here. */
    AddColumnAction(ColumnList columns, boolean ifNotExists, boolean otherFlag) {
        super(AlterTableActionType.ADD_COLUMN, columns, ifNotExists);
    }
}
