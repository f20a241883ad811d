package FenreRo;

/** A joined entity of a query: its columns, its source and the join condition. */
class LinkEntity
{
    private final ColumnList<Expression> columns;
    private final EntityCollection source;
    private final IdValue condition;
    /** inner, or outer for a LEFT JOIN. */
    private String joinType = "inner";

    LinkEntity(ColumnList<Expression> columns, EntityCollection source, IdValue condition)
    {
        this.columns = columns;
        this.source = source;
        this.condition = condition;
    }

    public ColumnList<Expression> getColumns()
    {
        return columns;
    }

    public EntityCollection getSource()
    {
        return source;
    }

    public IdValue getCondition()
    {
        return condition;
    }

    public TableName getEntity()
    {
        return source.getTable();
    }

    public String getEntityName()
    {
        return getEntity().getName();
    }

    public String getJoinType()
    {
        return joinType;
    }

    void setJoinType(String joinType)
    {
        this.joinType = joinType;
    }
}
