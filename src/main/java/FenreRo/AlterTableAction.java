package FenreRo;

/** An ALTER TABLE action on columns (or on the table itself for a rename). */
abstract class AlterTableAction extends AlterAction {
    private final AlterTableActionType actionType;
    private final ColumnList columns;
    private final boolean ifExists;

    AlterTableAction(AlterTableActionType actionType, ColumnList columns, boolean ifExists) {
        this.actionType = actionType;
        this.columns = columns;
        this.ifExists = ifExists;
    }

    AlterTableActionType getActionType() {
        return actionType;
    }

    ColumnList getColumns() {
        return columns;
    }

    boolean isIfExists() {
        return ifExists;
    }
}
