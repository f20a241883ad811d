package FenreRo;

/** A SELECT as the CRM loaders read it: root entity, joined entities, columns, condition, order and row limit. */
class QueryRequest extends EntityCollection {
    private boolean distinct;
    private int count = -1;
    private int offset = -1;
    private Expression limit;

    QueryRequest(TableName table) {
        super(table);
    }

    /** Sets DISTINCT and the row limit (LIMIT/TOP count and OFFSET, -1 when not given). */
    void setLimit(boolean distinct, int count, int offset) {
        this.distinct = distinct;
        this.count = count;
        this.offset = offset;
        limit = count < 0 && offset < 0 ? null : new LiteralExpression(new ValueHolder(count < 0 ? null : count));
    }

    boolean isDistinct() {
        return distinct;
    }

    int getCount() {
        return count;
    }

    int getOffset() {
        return offset;
    }

    /** The row limit of the query (LIMIT, TOP or OFFSET), null when it has none. */
    Expression getLimit() {
        return limit;
    }

    TableName getRootEntity() {
        return table;
    }

    String getFromTable() {
        return table.getName();
    }

    /** The tables of the FROM clause. */
    ColumnList<TableName> getEntityList() {
        ColumnList<TableName> list = new ColumnList<TableName>();
        list.add(table);
        return list;
    }

    boolean isMultiEntity() {
        return !getLinkEntities().isEmpty();
    }
}
