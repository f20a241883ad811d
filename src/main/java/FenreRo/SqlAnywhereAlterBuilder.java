/*
 * Builds SQL Anywhere text for column alter, drop and rename, table rename, and TOP/START AT row
 * limits. Each clause uses the bracket identifierQuote options. Any other alter action goes to the
 * base dialect.
 */
package FenreRo;

class SqlAnywhereAlterBuilder extends BaseSqlDialect {

    /**
     * These identifier quoting options are shared by the column clauses and by quoteTableName.
     */
    public static final SqlDialectOptions identifierQuote =
            new SqlDialectOptions("[%s]", "?", false, true, false, false, false);

    @Override
    public String getAlterActionSql(AlterAction alter) throws Exception {

        // Each fragment returned here begins with a space and holds only the action clause,
        // without ALTER TABLE or the table name.
        if (alter instanceof AlterTableAction) {

            AlterTableAction tableAlter = (AlterTableAction) alter;
            AlterTableActionType actionType = tableAlter.getActionType();
            ColumnList columns = tableAlter.getColumns();
            // An ALTER gives " ALTER", then the quoted and wrapped column name, then the type spec
            // that DataTypeUtils builds from the data type, length and scale.
            if (tableAlter.getActionType() == AlterTableActionType.ALTER_COLUMN) {
                // Zero or several columns are rejected, because only the first column would be
                // used.
                if (columns.size() != 1) {
                    throw new ParseException("SQLAnywhere", "Alter column action must have one column definition.");
                }

                StringBuffer buffer = new StringBuffer();
                buffer.append(" ALTER");
                ColumnDefinition column = (ColumnDefinition) columns.get(0);

                buffer.append(" ").append(identifierQuote.wrap(NameQuoter.quote(column.name, identifierQuote)));
                buffer.append(" ").append(DataTypeUtils.buildTypeSpec(column.dataType, column.length, column.scale));

                return buffer.toString();
            } else if (actionType == AlterTableActionType.DROP_COLUMN) {
                if (columns.size() != 1) {
                    throw new ParseException("SQLAnywhere", "Drop column action must have one column definition.");
                }

                StringBuffer buffer = new StringBuffer();
                buffer.append(" DROP");
                ColumnDefinition column = (ColumnDefinition) columns.get(0);

                buffer.append(" ").append(identifierQuote.wrap(NameQuoter.quote(column.name, identifierQuote)));

                return buffer.toString();
            } else if (actionType == AlterTableActionType.RENAME_TABLE) {
                // This cast assumes that every RENAME_TABLE action is a RenameTableAction; any
                // other class would throw ClassCastException.
                RenameTableAction renameTable = (RenameTableAction) tableAlter;
                StringBuffer buffer = new StringBuffer();
                buffer.append(" RENAME ");
                buffer.append(quoteTableName(renameTable.getNewTable()));
                return buffer.toString();
            } else if (actionType == AlterTableActionType.RENAME_COLUMN) {
                RenameColumnAction renameColumn = (RenameColumnAction) tableAlter;
                StringBuffer buffer = new StringBuffer();

                buffer.append(" RENAME");
                buffer.append(" ").append(identifierQuote.wrap(NameQuoter.quote(renameColumn.getOldColumn().getName(), identifierQuote)));
                buffer.append(" TO ").append(identifierQuote.wrap(NameQuoter.quote(renameColumn.getNewColumn().getName(), identifierQuote)));

                return buffer.toString();
            }

        }

        // Non-table alters and any other table action types fall through to the base dialect.
        return super.getAlterActionSql(alter);
    }

    @Override
    public String buildTopClause(Expression limit, Expression offset) throws Exception {
        StringBuilder builder = new StringBuilder();
        // An offset with no limit adds nothing, so the result is an empty string.
        if (limit != null) {
            builder.append("TOP ").append(limit.getValue().asString(""));
            if (offset != null) {
                // An offset that is not a number parses as 0, and 0 or below adds no START AT. For
                // example, limit 10 and offset 5 give "TOP 10 START AT 6 ".
                int offsetval = StringUtils.toInt(offset.getValue().asString(""), 0);
                if (offsetval > 0) {
                    // START AT is 1-based
                    builder.append(" START AT ").append(offsetval + 1).append(" ");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Table names are built with the same quote options as column names, so both come out in the
     * same bracket style.
     */
    private String quoteTableName(TableName table) throws Exception {
        ExpressionBuilder builder = ExpressionBuilder.create();
        builder.setIdentifierQuote(identifierQuote);

        return builder.build(table);
    }
}
