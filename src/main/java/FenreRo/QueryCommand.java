package FenreRo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A parsed SQL command: SELECT (a QueryRequest), UPDATE ... SET ... WHERE (a TableColumns) or a FetchXML
 * text (a PassThroughQuery). A small recursive-descent parser over TokenStream.
 * SELECT [DISTINCT] [TOP n] columns FROM table [alias] {[INNER|LEFT [OUTER]] JOIN table [alias] ON condition}
 * [WHERE condition] [ORDER BY column [ASC|DESC], ...] [LIMIT n [OFFSET m]].
 */
class QueryCommand {
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "JOIN", "INNER",
            "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON", "ORDER", "GROUP", "HAVING", "LIMIT", "OFFSET", "UNION", "SET", "AS",
            "BY", "AND", "OR", "NOT", "ASC", "DESC"));

    private final String sql;
    private ColumnSet statement;
    private TokenStream in;
    private final List<TableName> tables = new ArrayList<TableName>();
    private final List<ColumnInfo> qualified = new ArrayList<ColumnInfo>();

    private QueryCommand(String sql) {
        this.sql = sql;
    }

    static QueryCommand parse(String sql) throws ParseException {
        QueryCommand command = new QueryCommand(sql);
        String text = sql == null ? "" : sql.trim();
        if (text.length() == 0) {
            throw new ParseException("SqlParser", "The query is empty.");
        }
        if (text.startsWith("<")) {
            command.statement = new PassThroughQuery(text);
            return command;
        }
        command.in = new TokenStream(text);
        command.statement = command.parseStatement();
        return command;
    }

    /** The SELECT statement, null for other commands. */
    EntityCollection getStatement() {
        return statement instanceof EntityCollection ? (EntityCollection) statement : null;
    }

    /** The statement of any kind. */
    ColumnSet getColumnSet() {
        return statement;
    }

    String getSql() {
        return sql;
    }

    private ColumnSet parseStatement() throws ParseException {
        ColumnSet result;
        if (in.peek().matches("SELECT")) {
            result = parseSelect();
        } else if (in.peek().matches("UPDATE")) {
            result = parseUpdate();
        } else if (in.peek().matches("GETDELETED")) {
            result = parseGetDeleted();
        } else {
            throw in.error("Only SELECT and UPDATE statements are supported; found " + describe(in.peek()) + ".");
        }
        accept(";");
        if (!in.isEnd()) {
            throw in.error("Unexpected " + describe(in.peek()) + " after the end of the statement.");
        }
        resolveTables();
        return result;
    }

    private QueryRequest parseSelect() throws ParseException {
        in.expect("SELECT");
        boolean distinct = accept("DISTINCT");
        if (!distinct) {
            accept("ALL");
        }
        int top = accept("TOP") ? integer() : -1;
        AttributeList columns = new AttributeList();
        do {
            columns.add(selectItem());
        } while (accept(","));
        in.expect("FROM");
        QueryRequest query = new QueryRequest(tableRef());
        while (in.peek().matches("JOIN") || in.peek().matches("INNER") || in.peek().matches("LEFT")) {
            String joinType = "inner";
            if (accept("LEFT")) {
                accept("OUTER");
                joinType = "outer";
            } else {
                accept("INNER");
            }
            in.expect("JOIN");
            TableName table = tableRef();
            in.expect("ON");
            LinkEntity link = new LinkEntity(new ColumnList<Expression>(), new EntityCollection(table), orCondition());
            link.setJoinType(joinType);
            query.getLinkEntities().add(link);
        }
        if (accept("WHERE")) {
            query.condition = orCondition();
        }
        if (accept("ORDER")) {
            in.expect("BY");
            do {
                ColumnInfo column = columnRef();
                SortOrder order = accept("DESC") ? SortOrder.Desc : SortOrder.Asc;
                if (order == SortOrder.Asc) {
                    accept("ASC");
                }
                query.getOrderByColumns().add(new SortColumn(column, order));
            } while (accept(","));
        }
        int count = top;
        int offset = -1;
        if (accept("LIMIT")) {
            count = integer();
            if (accept("OFFSET")) {
                offset = integer();
            } else if (accept(",")) {
                offset = count;
                count = integer();
            }
        } else if (accept("OFFSET")) {
            offset = integer();
            if (!accept("ROWS")) {
                accept("ROW");
            }
            if (accept("FETCH")) {
                if (!accept("FIRST")) {
                    in.expect("NEXT");
                }
                count = integer();
                if (!accept("ROWS")) {
                    in.expect("ROW");
                }
                in.expect("ONLY");
            }
        }
        query.setLimit(distinct, count, offset);
        query.getColumns().addAll(columns);
        return query;
    }

    private TableColumns parseUpdate() throws ParseException {
        in.expect("UPDATE");
        TableName table = tableRef();
        in.expect("SET");
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        do {
            ColumnInfo column = columnRef();
            in.expect("=");
            Expression value = operand();
            column.reference = value;
            if (value instanceof LiteralExpression && ((LiteralExpression) value).getParameterName() == null) {
                column.value = value.getValue();
            }
            columns.add(column);
        } while (accept(","));
        TableColumns update = new TableColumns(table, columns.toArray(new ColumnInfo[columns.size()]));
        if (accept("WHERE")) {
            update.condition = orCondition();
        }
        return update;
    }

    /** GETDELETED FROM table [WHERE condition] */
    private QueryDefinition parseGetDeleted() throws ParseException {
        in.expect("GETDELETED");
        in.expect("FROM");
        TableName table = tableRef();
        return new QueryDefinition(table, accept("WHERE") ? orCondition() : null);
    }

    private ColumnInfo selectItem() throws ParseException {
        if (accept("*")) {
            return new AllColumns(null);
        }
        ColumnInfo column = columnRef();
        if (column instanceof AllColumns) {
            return column;
        }
        if (in.peek().matches("(")) {
            throw in.error("Functions are not supported in the select list: " + column.getName() + ".");
        }
        if (accept("AS") || isAlias(in.peek())) {
            column.alias = identifier();
        }
        return column;
    }

    /** [[catalog.]schema.]table [[AS] alias] */
    private TableName tableRef() throws ParseException {
        List<String> parts = dottedName();
        String alias = null;
        if (accept("AS") || isAlias(in.peek())) {
            alias = identifier();
        }
        TableName table = tableOf(parts, alias);
        tables.add(table);
        return table;
    }

    /** [table.]column or table.* */
    private ColumnInfo columnRef() throws ParseException {
        List<String> parts = new ArrayList<String>();
        parts.add(identifier());
        while (in.peek().matches(".")) {
            in.next();
            if (accept("*")) {
                ColumnInfo all = new AllColumns(tableOf(parts, null));
                qualified.add(all);
                return all;
            }
            parts.add(identifier());
        }
        String name = parts.remove(parts.size() - 1);
        if (parts.isEmpty()) {
            return new ColumnRef(name);
        }
        ColumnInfo column = new ColumnRef(tableOf(parts, null), name);
        qualified.add(column);
        return column;
    }

    private IdValue orCondition() throws ParseException {
        IdValue left = andCondition();
        while (accept("OR")) {
            left = new LogicalCondition(left, LogicalOperator.Or, andCondition());
        }
        return left;
    }

    private IdValue andCondition() throws ParseException {
        IdValue left = notCondition();
        while (accept("AND")) {
            left = new LogicalCondition(left, LogicalOperator.And, notCondition());
        }
        return left;
    }

    private IdValue notCondition() throws ParseException {
        if (accept("NOT")) {
            return new NotFilter(notCondition());
        }
        if (accept("(")) {
            IdValue inner = orCondition();
            in.expect(")");
            return inner;
        }
        return predicate();
    }

    private IdValue predicate() throws ParseException {
        Expression left = operand();
        if (accept("IS")) {
            boolean not = accept("NOT");
            in.expect("NULL");
            return new GuidIdValue(left, not ? "IS NOT" : "IS", new LiteralExpression(new ValueHolder(null)));
        }
        boolean not = accept("NOT");
        if (accept("IN")) {
            in.expect("(");
            List<Expression> values = new ArrayList<Expression>();
            do {
                values.add(operand());
            } while (accept(","));
            in.expect(")");
            return new GuidIdValue(left, not ? "NOT IN" : "IN", new ValueList(values));
        }
        if (accept("LIKE")) {
            return new GuidIdValue(left, not ? "NOT LIKE" : "LIKE", operand());
        }
        if (accept("BETWEEN")) {
            Expression low = operand();
            in.expect("AND");
            IdValue range = new LogicalCondition(new GuidIdValue(left, ">=", low), LogicalOperator.And,
                    new GuidIdValue(left, "<=", operand()));
            return not ? new NotFilter(range) : range;
        }
        Token op = in.next();
        if (not || op.type != TokenType.Symbol || !Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=").contains(op.text)) {
            throw in.error("Expected a comparison but found " + describe(op) + ".");
        }
        return new GuidIdValue(left, op.text, operand());
    }

    /** A literal, a parameter (@name or ?) or a column. */
    private Expression operand() throws ParseException {
        Token t = in.peek();
        if (t.type == TokenType.Literal) {
            in.next();
            return literal(t.text);
        }
        if (t.type == TokenType.Number || t.matches("-")) {
            in.next();
            String text = t.matches("-") ? "-" + number(in.next()) : t.text;
            return literal(text.indexOf('.') >= 0 || text.length() > 18 ? (Object) new BigDecimal(text) : (Object) Long.valueOf(text));
        }
        if (t.matches("NULL")) {
            in.next();
            return literal(null);
        }
        if (t.matches("TRUE") || t.matches("FALSE")) {
            in.next();
            return literal(Boolean.valueOf(t.text));
        }
        if (t.matches("?") || (t.type == TokenType.Identifier && !t.quoted && t.text.startsWith("@"))) {
            in.next();
            return new LiteralExpression(new ValueHolder(null), t.text);
        }
        return columnRef();
    }

    private static LiteralExpression literal(Object value) {
        return new LiteralExpression(new ValueHolder(value));
    }

    // ---- tokens

    private boolean accept(String text) {
        if (in.peek().matches(text)) {
            in.next();
            return true;
        }
        return false;
    }

    private String identifier() throws ParseException {
        Token t = in.next();
        if (t.type != TokenType.Identifier) {
            throw in.error("Expected a name but found " + describe(t) + ".");
        }
        return t.text;
    }

    private int integer() throws ParseException {
        return Integer.parseInt(number(in.next()));
    }

    private String number(Token t) throws ParseException {
        if (t.type != TokenType.Number) {
            throw in.error("Expected a number but found " + describe(t) + ".");
        }
        return t.text;
    }

    private boolean isAlias(Token t) {
        return t.type == TokenType.Identifier && (t.quoted || !KEYWORDS.contains(t.text.toUpperCase()));
    }

    private List<String> dottedName() throws ParseException {
        List<String> parts = new ArrayList<String>();
        parts.add(identifier());
        while (accept(".")) {
            parts.add(identifier());
        }
        return parts;
    }

    private static TableName tableOf(List<String> parts, String alias) {
        int n = parts.size();
        return new TableName(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1), alias);
    }

    private static String describe(Token t) {
        return t.type == TokenType.End ? "the end of the statement" : t.text;
    }

    /** Points each table-qualified column at the query's table of that alias or name. */
    private void resolveTables() throws ParseException {
        for (ColumnInfo column : qualified) {
            TableName named = column.getEntity();
            TableName found = null;
            for (TableName table : tables) {
                if (StringUtils.equalsIgnoreCase(table.getAlias(), named.getName())) {
                    found = table;
                    break;
                }
                if (found == null && StringUtils.equalsIgnoreCase(table.getName(), named.getName())) {
                    found = table;
                }
            }
            if (found == null) {
                throw new ParseException("SqlParser", "The table '" + named.getName() + "' of the column '" + column.getName()
                        + "' is not in the query.");
            }
            column.entity = found;
        }
    }
}
