/*
 * Restricts a query to one table: a TableSchemaMatch visitor first looks for a matching table in
 * the query tree. When it finds one, the query is walked and each link entity is limited to rows
 * whose TABLE_NAME and TABLE_SCHEMA equal the matched values. Any exception during matching or
 * walking is logged at level 2 when a logger exists and is otherwise ignored. The query then
 * passes to the next filter in the chain, or is returned if this filter is last.
 */
package FenreRo;

final class TableSchemaFilter extends QueryFilter
{
    public TableSchemaFilter(final QueryFilter next) {
        super(next);
    }
    
    @Override
    public QueryHolder process(final QueryHolder query) {
        TableSchemaMatch info = new TableSchemaMatch();
        try {
            // The match visitor must cover the tree first, because its results supply the name,
            // schema and table the walker needs.
            query.getRoot().accept(info);
            if (info.isMatched()) {
                final TableSchemaFilterHandler walker = new TableSchemaFilterHandler(info.getTableName(), info.getSchemaName(), info.getTable());
                walker.walk(query);
            }
        }
        catch (Exception ex) {
            if (this.logger != null) {
                this.logger.log(2, this.source, StringUtils.describe(ex));
            }
        }
        // Reached even after a failure, so an error in this filter never stops the chain.
        return (this.next != null) ? this.next.process(query) : query;
    }
    
    /**
     * Adds TABLE_NAME and TABLE_SCHEMA conditions for the matched table to the query.
     */
    class TableSchemaFilterHandler extends QueryTreeWalker
    {
        /**
         * These values go into the conditions wrapped in ReferenceInfo.
         */
        private final ValueHolder tableName;
        private final ValueHolder schemaName;
        private final TableName table;
        
        public TableSchemaFilterHandler(final ValueHolder tableName, final ValueHolder schemaName, final TableName table) {
            this.tableName = tableName;
            this.schemaName = schemaName;
            this.table = table;
        }
        
        @Override
        protected LinkEntity visitLinkEntity(final LinkEntity entity) throws Exception {
            // When a link entity's source has a subquery, unqualified TABLE_NAME and TABLE_SCHEMA
            // conditions are added to that subquery directly.
            final EntityCollection subquery = entity.getSource().getSubquery();
            if (subquery != null) {
                subquery.addCondition(new LogicalCondition(new GuidIdValue(new ColumnRef("TABLE_NAME"), ComparisonOperator.EQUAL, new ReferenceInfo(this.tableName)), LogicalOperator.And, new GuidIdValue(new ColumnRef("TABLE_SCHEMA"), ComparisonOperator.EQUAL, new ReferenceInfo(this.schemaName))));
            }
            // The outer restriction qualifies both columns with a table name rebuilt from the
            // matched table's name alone.
            final TableName tableName = TableName.builder(this.table.getName()).build();
            final LogicalCondition restrictions = new LogicalCondition(new GuidIdValue(new ColumnRef(tableName, "TABLE_NAME"), ComparisonOperator.EQUAL, new ReferenceInfo(this.tableName)), LogicalOperator.And, new GuidIdValue(new ColumnRef(tableName, "TABLE_SCHEMA"), ComparisonOperator.EQUAL, new ReferenceInfo(this.schemaName)));
            // An existing join condition is kept and ANDed with the restriction. Without one, the
            // restriction alone becomes the condition of the new LinkEntity, which keeps the
            // original columns and source.
            return new LinkEntity(entity.getColumns(), entity.getSource(), (entity.getCondition() != null) ? new LogicalCondition(entity.getCondition(), LogicalOperator.And, restrictions) : restrictions);
        }
        
        @Override
        protected IdValue visitIdValue(final IdValue id) throws Exception {
            return super.visitIdValue(id);
        }
    }
}
