package FenreRo;

/**
 * A table with its columns. As a statement it is an UPDATE of the table: its WHERE condition gives the
 * id of the record, and an UPDATE ... SELECT has the select's records.
 */
class TableColumns extends ColumnSet
{
    ColumnInfo[] columns;
    EntityCollection entityCollection;

    TableColumns(TableName table, ColumnInfo[] columns)
    {
        this.table = table;
        this.columns = columns;
    }

    /** The condition naming the updated record. */
    public IdValue getIdValue()
    {
        return condition;
    }

    public EntityCollection getEntityCollection()
    {
        return entityCollection;
    }

    /** The assigned columns (each an AttributeRef). */
    @Override
    public AttributeList getColumns()
    {
        AttributeList list = new AttributeList();
        list.addAll(java.util.Arrays.asList(columns));
        return list;
    }

    @Override
    public void setColumns(AttributeList list)
    {
        columns = list.toArray(new ColumnInfo[list.size()]);
    }

    @Override
    public Object clone()
    {
        TableColumns copy = new TableColumns(table, columns.clone());
        copy.copyFrom(this);
        copy.entityCollection = entityCollection;
        return copy;
    }

    /** UPDATE table SET column = value, ... [WHERE column op value]: a record's update by its id. */
    @Override
    String toSql(ExpressionBuilder builder) throws Exception
    {
        StringBuilder sql = new StringBuilder("UPDATE ").append(builder.build(table)).append(" SET ");
        for (int i = 0; i < columns.length; i++)
        {
            sql.append(i > 0 ? ", " : "").append(builder.build(columns[i])).append(" = ")
                    .append(builder.build(columns[i].getReference()));
        }
        if (condition instanceof GuidIdValue)
        {
            GuidIdValue c = (GuidIdValue) condition;
            sql.append(" WHERE ").append(builder.build(c.getLeft())).append(' ').append(c.getOperator()).append(' ')
                    .append(builder.build(c.getRight()));
        }
        else if (condition != null)
        {
            return super.toSql(builder);
        }
        return sql.toString();
    }
}
