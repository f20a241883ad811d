package FenreRo;

/** The generic SQL dialect: ANSI quoting; dialects override what their database writes or parses differently. */
class BaseSqlDialect {
    protected final DatabaseInfo identifierFormatter = DatabaseInfo.ANSI;

    public DatabaseInfo getOptions() {
        return identifierFormatter;
    }

    /** Null: the generic dialect has no COPY statement. */
    public ColumnSet parseCopyStatement(TokenStream stream) throws Exception {
        return null;
    }

    public String escapeQuotes(String text, String beginQuote, String endQuote) throws Exception {
        return StringUtils.isEmpty(text) || StringUtils.isEmpty(endQuote) ? text : text.replace(endQuote, endQuote + endQuote);
    }

    public String formatToken(Token token) throws Exception {
        return token.text;
    }

    /** The SQL of one ALTER action; dialects override this. */
    public String getAlterActionSql(AlterAction action) throws Exception {
        if (action instanceof AddConstraintAction) {
            AddConstraintAction add = (AddConstraintAction) action;
            StringBuilder b = new StringBuilder(" ADD ");
            if (add.getName() != null)
                b.append("CONSTRAINT ").append(getOptions().quoteIdentifier(escapeQuotes(add.getName().getName(), "\"", "\""))).append(" ");
            return b.append(add.getConstraint().getSql()).toString();
        }
        throw new DialectException("SqlDialect", "The alter action " + action.getClass().getSimpleName() + " is not supported.");
    }

    /** Null when the text is not an ALTER action this dialect knows. */
    public AlterAction parseAlterAction(TokenStream stream) throws Exception {
        return null;
    }

    public String getColumnDefinitionSql(ColumnDefinition columnDef) throws Exception {
        throw new DialectException("SqlDialect", "Column definitions are not supported by this dialect.");
    }

    /** Empty: no PRIMARY KEY clause. */
    public String getPrimaryKeySql(ColumnList<ColumnDefinition> columns) throws Exception {
        return "";
    }

    public ColumnDefinition parseColumnDefinition(TokenStream stream) throws Exception {
        return DataTypeUtils.parseColumnDefinition(stream, null, this);
    }

    public String getExpressionSql(Expression expr) throws Exception {
        return ExpressionBuilder.create(this).build(expr);
    }

    /** Empty: the generic dialect writes no TOP clause. */
    public String buildTopClause(Expression limit, Expression offset) throws Exception {
        return "";
    }
}
