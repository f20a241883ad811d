package FenreRo;

/** Writes table names, expressions and statements as SQL text with a dialect's options. */
class ExpressionBuilder {
    private final BaseSqlDialect dialect;
    private SqlDialectOptions options = new SqlDialectOptions("\"%s\"", "?", false);

    private ExpressionBuilder(BaseSqlDialect dialect) {
        this.dialect = dialect;
    }

    static ExpressionBuilder create() {
        return new ExpressionBuilder(null);
    }

    /** Arguments of functions are written through the dialect. */
    static ExpressionBuilder create(BaseSqlDialect dialect) {
        return new ExpressionBuilder(dialect);
    }

    SqlDialectOptions getOptions() {
        return options;
    }

    void setOptions(SqlDialectOptions options) {
        this.options = options;
    }

    void setIdentifierQuote(SqlDialectOptions options) {
        setOptions(options);
    }

    String build(TableName table) {
        StringBuilder b = new StringBuilder();
        for (String part : new String[] {table.getCatalog(), table.getSchema(), table.getName()}) {
            if (!StringUtils.isEmpty(part)) {
                if (b.length() > 0)
                    b.append('.');
                b.append(quote(part));
            }
        }
        return b.toString();
    }

    /** A statement writes itself (see ColumnSet.toSql). */
    String build(ColumnSet statement) throws Exception {
        return statement.toSql(this);
    }

    String build(Expression expr) throws Exception {
        if (expr instanceof ExpressionNode) {
            ExpressionNode node = (ExpressionNode) expr;
            StringBuilder b = new StringBuilder();
            if (node.hasQualifier())
                b.append(node.getQualifier()).append('.');
            b.append(node.getName()).append('(');
            for (int i = 0; i < node.getArguments().size(); i++) {
                Expression arg = node.getArguments().get(i);
                b.append(i > 0 ? ", " : "").append(dialect != null ? dialect.getExpressionSql(arg) : build(arg));
            }
            return b.append(')').toString();
        }
        if (expr instanceof ColumnInfo) {
            ColumnInfo column = (ColumnInfo) expr;
            String name = expr instanceof AllColumnsRef ? "*" : quote(column.getName());
            TableName table = column.getEntity();
            if (table == null)
                return name;
            return (table.hasAlias() ? quote(table.getAlias()) : build(table)) + "." + name;
        }
        // a literal: inline when the options say so, else a parameter marker
        if (!options.isInlineLiterals())
            return options.parameterMarker;
        ValueHolder value = expr.getValue();
        if (value == null || value.getType() == ValueType.NULL)
            return "NULL";
        String text = value.asString(null);
        return value.getType() == ValueType.NUMBER ? text : "'" + text.replace("'", "''") + "'";
    }

    private String quote(String name) {
        return options.wrap(NameQuoter.quote(name, options));
    }
}
