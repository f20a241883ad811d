package FenreRo;

/** A query: its SQL text and the statement parsed from it. */
class QueryHolder
{
    private ColumnSet statement;
    private final String queryText;

    QueryHolder(ColumnSet statement, String queryText)
    {
        this.statement = statement;
        this.queryText = queryText;
    }

    static QueryHolder of(String queryText)
    {
        return new QueryHolder(null, queryText);
    }

    public String getQueryText()
    {
        return queryText;
    }

    public ColumnSet getStatement()
    {
        return statement;
    }

    /** Sets the statement parsed from the text (QueryPrep). */
    void setStatement(ColumnSet statement)
    {
        this.statement = statement;
    }

    public ColumnSet getColumnSet()
    {
        return statement;
    }

    /** The SELECT statement, as its query request. */
    public ColumnSet getQueryRequest()
    {
        return statement;
    }

    /** The GETDELETED statement, or null for other statements. */
    public QueryDefinition getQueryDefinition()
    {
        return statement instanceof QueryDefinition ? (QueryDefinition) statement : null;
    }

    /** UPDATE for an UPDATE statement, else FETCH. */
    public CommandType getCommandType()
    {
        return statement instanceof TableColumns ? CommandType.UPDATE : CommandType.FETCH;
    }

    /** The query block the tree walks start from. */
    public EntityCollection getRoot()
    {
        return (EntityCollection) statement;
    }

    /** The SELECT part of an UPDATE ... SELECT, whose condition selects the records; null for other statements. */
    public EntityCollection getWhereClause()
    {
        return statement instanceof TableColumns ? ((TableColumns) statement).getEntityCollection() : null;
    }
}
