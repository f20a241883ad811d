package FenreRo;

/**
 * A reference: to a value (a bound parameter or literal of a condition), or, as a column's reference,
 * to the table the column refers to (null while unresolved).
 */
class ReferenceInfo extends Expression
{
    private TableName referencedTable;

    ReferenceInfo(ValueHolder value)
    {
        this.value = value;
    }

    ReferenceInfo(TableName referencedTable)
    {
        this.referencedTable = referencedTable;
    }

    public ValueHolder getLiteral()
    {
        return value;
    }

    public TableName getReferencedTable()
    {
        return referencedTable;
    }
}
