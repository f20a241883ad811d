package FenreRo;

/**
 * A column of a statement as the CRM builders read it: a selected column (with its alias and table) or,
 * in an UPDATE, an assigned column whose expression is the value. ColumnInfo gives the base members.
 */
interface AttributeRef extends NamedAttribute, ColumnSpec {
    TableName getEntity();

    String getAlias();

    Expression getReference();

    default TableName getTable() {
        return getEntity();
    }

    default TableName getTableRef() {
        return getEntity();
    }

    default String getColumnName() {
        return getName();
    }

    /** The name of the column's table, null when the column names none. */
    default String getTableName() {
        return getEntity() == null ? null : getEntity().getName();
    }

    /** The alias of the column's table, else its name. */
    default String getTableAlias() {
        TableName t = getEntity();
        return t == null ? null : t.hasAlias() ? t.getAlias() : t.getName();
    }

    /** The assigned expression (UPDATE ... SET column = expression), else null. */
    default ColumnSpec getExpression() {
        return getReference();
    }

    default boolean isLiteral() {
        return getReference() instanceof LiteralExpression;
    }
}
