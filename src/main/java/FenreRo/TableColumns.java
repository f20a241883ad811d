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
}
