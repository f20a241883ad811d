package FenreRo;

/** A parsed SQL statement: its dialect, table and columns. Subclasses are the statement kinds. */
class ColumnSet {
    protected BaseSqlDialect dialect;
    protected TableName table;
    /** The WHERE condition, null when there is none. */
    protected IdValue condition;
    /** The columns of each table, for a set of columns from several tables. */
    final ColumnList<TableColumns> columns = new ColumnList<>();

    /** The statement's columns (AttributeRef), as the UPDATE commands read and replace them. */
    private AttributeList attributes = new AttributeList();

    ColumnSet() {
    }

    ColumnSet(BaseSqlDialect dialect) {
        this.dialect = dialect;
    }

    public TableName getTableName() {
        return table;
    }

    public IdValue getCondition() {
        return condition;
    }

    public String getEntityName() {
        return table == null ? null : table.getName();
    }

    public AttributeList getColumns() {
        return attributes;
    }

    public void setColumns(AttributeList columns) {
        attributes = columns;
    }

    /** The columns of the named table (entity), or null. */
    public TableColumns getTable(String entityName) {
        for (TableColumns t : columns) {
            if (StringUtils.equalsIgnoreCase(t.getEntityName(), entityName))
                return t;
        }
        return null;
    }

    public void add(TableName table, ColumnInfo[] columns) {
        this.columns.add(new TableColumns(table, columns));
    }

    public void visit(StatementVisitor visitor) throws Exception {
    }

    /** The statement as SQL; statement kinds that can be written again override this. */
    String toSql(ExpressionBuilder builder) throws Exception {
        throw new DialectException("SqlStatement", getClass().getSimpleName() + " cannot be written as SQL.");
    }

    @Override
    public Object clone() {
        ColumnSet copy = new ColumnSet(dialect);
        copy.copyFrom(this);
        return copy;
    }

    protected void copyFrom(ColumnSet from) {
        dialect = from.dialect;
        table = from.table;
        condition = from.condition;
        columns.addAll(from.columns);
        attributes.addAll(from.attributes);
    }
}
