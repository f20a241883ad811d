package FenreRo;

/** ALTER TABLE ADD [CONSTRAINT name] constraint. */
class AddConstraintAction extends AlterAction {
    private final TableName name;
    private final Constraint constraint;

    AddConstraintAction(TableName name, Constraint constraint) {
        this.name = name;
        this.constraint = constraint;
    }

    AddConstraintAction(Constraint constraint) {
        this(null, constraint);
    }

    TableName getName() {
        return name;
    }

    Constraint getConstraint() {
        return constraint;
    }
}
