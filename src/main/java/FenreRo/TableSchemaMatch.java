package FenreRo;

/** Finds the {@code TABLE_NAME = ?} and {@code TABLE_SCHEMA = ?} conditions of a query, and their table. */
class TableSchemaMatch extends QueryTreeWalker
{
    private ValueHolder tableName;
    private ValueHolder schemaName;
    private TableName table;
    private TableName queryTable;

    @Override
    protected void visitEntityCollection(EntityCollection collection) throws Exception
    {
        if (queryTable == null)
            queryTable = collection.getTable();
        super.visitEntityCollection(collection);
    }

    @Override
    protected IdValue visitIdValue(IdValue id) throws Exception
    {
        if (id instanceof GuidIdValue)
        {
            GuidIdValue comparison = (GuidIdValue) id;
            if (comparison.getOperator() == ComparisonOperator.EQUAL && comparison.getLeft() instanceof ColumnRef
                && comparison.getRight() instanceof ReferenceInfo)
            {
                ColumnRef column = (ColumnRef) comparison.getLeft();
                ValueHolder value = ((ReferenceInfo) comparison.getRight()).getValue();
                if (tableName == null && StringUtils.equalsIgnoreCase(column.getName(), "TABLE_NAME"))
                    tableName = value;
                else if (schemaName == null && StringUtils.equalsIgnoreCase(column.getName(), "TABLE_SCHEMA"))
                    schemaName = value;
                else
                    return id;
                if (table == null)
                    table = column.getEntity() != null ? column.getEntity() : queryTable;
                if (table != null && table.hasAlias())
                    table = TableName.of(table.getAlias()).build();
            }
        }
        return super.visitIdValue(id);
    }

    public boolean isMatched()
    {
        return tableName != null && schemaName != null;
    }

    public ValueHolder getTableName()
    {
        return tableName;
    }

    public ValueHolder getSchemaName()
    {
        return schemaName;
    }

    public TableName getTable()
    {
        return table;
    }
}
