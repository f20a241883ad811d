package FenreRo;

import java.util.Vector;

/**
 * A query over one table (a SELECT): its table or the query it reads from, its joined entities,
 * its WHERE condition and the records it gives.
 */
class EntityCollection extends ColumnSet
{
    private EntityCollection subquery;
    private final ColumnList<LinkEntity> linkEntities = new ColumnList<>();
    private final Vector entities = new Vector();
    /** The ORDER BY columns (SortColumn); the selected columns are the statement's columns. */
    protected final AttributeList orderByColumns = new AttributeList();

    EntityCollection(TableName table)
    {
        this.table = table;
    }

    /** A query reading from another query (a derived table). */
    EntityCollection(EntityCollection subquery)
    {
        this.subquery = subquery;
    }

    public TableName getTable()
    {
        return table;
    }

    /** The query this one reads from, or null when it reads a table. */
    public EntityCollection getSubquery()
    {
        return subquery;
    }

    public ColumnList<LinkEntity> getLinkEntities()
    {
        return linkEntities;
    }

    public AttributeList getOrderByColumns()
    {
        return orderByColumns;
    }

    public IdValue getWhereClause()
    {
        return condition;
    }

    /** ANDs the condition to the WHERE condition. */
    public void addCondition(IdValue added)
    {
        condition = condition == null ? added : new LogicalCondition(condition, LogicalOperator.And, added);
    }

    /** The records the query gave (a List, so that BulkUpdateCommand reads them as records). */
    public java.util.List getEntities()
    {
        return entities;
    }

    public void accept(QueryTreeWalker walker) throws Exception
    {
        walker.visitEntityCollection(this);
    }
}
