/*
 * Adapts the shared SQL dialect to PostgreSQL. It parses COPY statements and ALTER TABLE actions
 * from a token stream, and it turns column definitions, primary keys, alter actions and negation
 * expressions back into SQL text. Each parsing method reads tokens in order and then either
 * returns the built statement or action, returns null when the input does not fit, or passes the
 * stream to the base dialect. The rendering methods double embedded double quotes with
 * escapeQuotes and then quote each identifier through the options object. Cases they do not handle
 * go to the base dialect.
 */
package FenreRo;

public class PostgreSqlDialect extends BaseSqlDialect {

    /**
     * Database options used to quote identifiers and handed to expression builders; getOptions
     * returns this same instance.
     */
    protected DatabaseInfo options = DatabaseInfo.POSTGRESQL;

    @Override
    public DatabaseInfo getOptions() {
        return options;
    }

    @Override
    public ColumnSet parseCopyStatement(TokenStream stream) throws Exception {
        Token token = stream.peek();
        // Only peek has been called at this point, so returning null leaves the stream where it
        // was for other parsers.
        if (token.type != TokenType.Identifier || !token.matches("COPY")) {
            return null;
        }

        // COPY <table> [(<columns>)] FROM '<file>' [WITH] <options>
        stream.next();
        TableName name = ParserUtils.parseTableName(stream, this);
        String tableName = name.getName();
        // Without a table name the statement has no target, so a missing name is reported as a
        // premature end.
        if (StringUtils.isEmpty(tableName)) {
            throw stream.error(MessageUtils.getMessage("Expected table name but statement ended prematurely."));
        }

        // The name is rebuilt from its catalog, schema and name, and this one table object is
        // shared by every column reference below.
        TableName table = TableName.of(name.getCatalog(), name.getSchema(), tableName).build();

        ColumnList columns = new ColumnList();
        Token ahead = stream.peek();

        // Optionally parse column list
        if (ahead.matches("(")) {
            stream.next();
            // Each pass reads one name and skips a leading comma. For "(a, b)" the first pass
            // takes a, the second reads the comma, skips it and takes b, and the peeked ")" ends
            // the loop.
            do {
                Token next = stream.next();
                if (next.matches(","))
                    next = stream.next();
                columns.add(new ColumnRef(table, formatCopyToken(next)));
            } while (!stream.peek().matches(")"));
            // Consumes the closing parenthesis, which the loop only peeked at.
            stream.next();
        } else {
            // Without a column list the statement targets every column of the table.
            columns.add(new AllColumnsRef(table));
        }

        // Expect FROM.
        stream.expect("FROM");

        // Consume FILENAME.
        String text = stream.getInput();
        // The file name is read from the raw input text, starting at the current stream position,
        // and not as a token.
        int pos = stream.getPosition();
        StringBuilder fileName = new StringBuilder();
        // Skips ahead to the opening quote. If no quote follows, charAt runs past the end and
        // throws StringIndexOutOfBoundsException.
        while (text.charAt(pos) != '\'') {
            pos++;
        }
        pos++;
        // Copies characters up to the next quote, so FROM '/tmp/data.csv' leaves /tmp/data.csv in
        // the builder.
        while (text.charAt(pos) != '\'') {
            fileName.append(text.charAt(pos));
            pos++;
        }
        pos++;
        // Moves the stream past the closing quote so that token reading resumes after the file
        // name.
        stream.setPosition(pos);
        ahead = stream.peek();

        // Consume WITH.
        if (ahead.matches("WITH")) {
            stream.next();
        }

        // Everything after the optional WITH is kept as raw text; the options are neither parsed
        // nor checked here.
        String options = text.substring(stream.getPosition());

        // Consume to end.
        while (!stream.isEnd()) {
            // Reads the remaining tokens so that the caller sees the whole statement as consumed.
            stream.next();
        }

        return new CopyStatement(table, columns, fileName.toString(), options, this);
    }

    private String formatCopyToken(Token token) throws Exception {
        // Unquoted names pass through as written. Quoted names are wrapped in double quotes again
        // with inner quotes doubled, so a quoted token a"b becomes "a""b".
        return !token.quoted
                ? token.text
                : "\"" + escapeQuotes(token.text, "\"", "\"") + "\"";
    }

    @Override
    public String escapeQuotes(String text, String beginQuote, String endQuote) throws Exception {
        // Null or empty text is returned unchanged.
        if (StringUtils.isEmpty(text))
            return text;

        // If either quote is the empty string, then the string is not quoted.
        if ((beginQuote != null && 0 == beginQuote.length())
                || (endQuote != null && 0 == endQuote.length()))
            return text;

        // If either quote is null, we use defaults.
        if (null == beginQuote || null == endQuote) {
            // Both quotes fall back to a double quote when either one is null, even if the other
            // was given.
            beginQuote = "\"";
            endQuote = "\"";
        }

        // Only the first character of each quote string is used.
        char begin = beginQuote.charAt(0);
        char end = endQuote.charAt(0);

        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each end-quote character is written twice, so with end quote " the text x"y becomes
            // x""y.
            if (c == end)
                b.append(c);

            b.append(c);
        }

        return b.toString();
    }

    @Override
    public String formatToken(Token token) throws Exception {
        // Quoted tokens keep their exact text, and only unquoted ones are passed through case
        // normalization.
        if (token.quoted)
            return token.text;

        return StringUtils.normalizeCase(token.text);
    }

    @Override
    public String getAlterActionSql(AlterAction action) throws Exception {
        // Table alter actions of the five types below are rendered here, and every other action
        // goes to the base dialect.
        if (action instanceof AlterTableAction) {
            AlterTableAction alterTable = (AlterTableAction) action;
            ColumnList columns = alterTable.getColumns();
            AlterTableActionType actionType = alterTable.getActionType();

            // Each branch returns only the action clause, which starts with a space and holds no
            // ALTER TABLE prefix. The add, alter and drop branches require exactly one column.
            if (actionType == AlterTableActionType.ADD_COLUMN) {
                // ALTER TABLE ADD
                if (columns.size() != 1)
                    throw new DialectException("PostgreSqlDialect", "Add column action must have one column definition.");

                StringBuffer b = new StringBuffer();

                // ADD COLUMN

                b.append(" ADD COLUMN");

                // column definition
                b.append(" ").append(getColumnDefinitionSql((ColumnDefinition) columns.get(0)));
                return b.toString();
            }

            if (actionType == AlterTableActionType.ALTER_COLUMN) {
                // ALTER TABLE ALTER COLUMN
                if (columns.size() != 1)
                    throw new DialectException("PostgreSqlDialect", "Drop column action must have one column definition.");

                StringBuffer b = new StringBuffer();

                // ALTER COLUMN
                b.append(" ALTER COLUMN");

                // The single column is cast to a full definition, because its type, length and
                // scale build the SET DATA TYPE clause.
                ColumnDefinition columnDef = (ColumnDefinition) columns.get(0);

                // name
                b.append(" ").append(options.quoteIdentifier(escapeQuotes(columnDef.name, "\"", "\"")));

                b.append(" SET DATA TYPE ").append(DataTypeUtils.toSqlType(columnDef.dataType, columnDef.length, columnDef.scale));

                return b.toString();
            }

            if (actionType == AlterTableActionType.DROP_COLUMN) {
                // ALTER TABLE DROP COLUMN
                if (columns.size() != 1)
                    throw new DialectException("PostgreSqlDialect", "Drop column action must have one column definition.");

                StringBuffer b = new StringBuffer();

                // DROP COLUMN
                b.append(" DROP COLUMN");

                // IF EXISTS is written only when the parsed action carried it.
                if (alterTable.isIfExists())
                    b.append(" IF EXISTS");

                ColumnDefinition columnDef = (ColumnDefinition) columns.get(0);

                // name
                b.append(" ").append(options.quoteIdentifier(escapeQuotes(columnDef.name, "\"", "\"")));

                return b.toString();
            }

            // The cast to the rename subtype relies on actions of this type being
            // RenameTableAction, which is what parseAlterAction builds.
            if (actionType == AlterTableActionType.RENAME_TABLE) {
                // ALTER TABLE RENAME TO
                RenameTableAction renameTable = (RenameTableAction) alterTable;

                StringBuffer b = new StringBuffer();

                b.append(" RENAME TO");
                // Only the name part of the new table is written, so any schema or catalog on it
                // is left out.
                b.append(" ").append(options.quoteIdentifier(escapeQuotes(renameTable.getNewTable().getName(), "\"", "\"")));

                return b.toString();
            }

            if (actionType == AlterTableActionType.RENAME_COLUMN) {
                // ALTER TABLE RENAME COLUMN
                RenameColumnAction renameColumn = (RenameColumnAction) alterTable;

                StringBuffer b = new StringBuffer();

                b.append(" RENAME COLUMN");
                // The old and new column names are each quoted, giving " RENAME COLUMN <old> TO
                // <new>".
                b.append(" ").append(options.quoteIdentifier(escapeQuotes(renameColumn.getOldColumn().getName(), "\"", "\"")));
                b.append(" TO ").append(options.quoteIdentifier(escapeQuotes(renameColumn.getNewColumn().getName(), "\"", "\"")));

                return b.toString();
            }
        }

        return super.getAlterActionSql(action);
    }

    @Override
    public AlterAction parseAlterAction(TokenStream stream) throws Exception {
        Token token = stream.peek();
        // The first token chooses the form: ADD, ALTER, DROP or RENAME. For any other token the
        // stream is left unread and passed to the base dialect.
        if (token.matches("ADD")) {
            ColumnList columns = new ColumnList();

            stream.next();

            // CONSTRAINT
            // PRIMARY
            // UNIQUE
            // CHECK
            // [ COLUMN ]
            Token ahead = stream.peek();
            // A named constraint is written as CONSTRAINT, then its name, then the constraint
            // body.
            if (ahead.matches("CONSTRAINT")) {
                stream.next();
                TableName constraintName = ParserUtils.parseConstraintName(stream, this);
                Constraint constraint = ParserUtils.parseConstraint(stream, new ConstraintParser(this));
                return new AddConstraintAction(constraintName, constraint);
            }

            // An unnamed constraint starts directly with its kind, so that keyword is left for the
            // constraint parser to read.
            if (ahead.matches("PRIMARY") || ahead.matches("UNIQUE") || ahead.matches("CHECK")) {
                Constraint constraint = ParserUtils.parseConstraint(stream, new ConstraintParser(this));
                return new AddConstraintAction(constraint);
            }

            // COLUMN is optional, so ADD x int and ADD COLUMN x int parse the same way.
            if (ahead.matches("COLUMN"))
                stream.next();

            columns.add(parseColumnDefinition(stream));

            return new AddColumnAction(columns, false, false);
        }

        if (token.matches("ALTER")) {
            // ALTER TABLE ALTER [COLUMN] <column name> [SET DATA] TYPE <column type>;
            stream.next();

            // The token after ALTER is either COLUMN or the column name itself.
            Token ahead = stream.next();
            if (ahead.matches("COLUMN"))
                ahead = stream.next();

            ColumnList columns = new ColumnList();
            ColumnDefinition column = new ColumnDefinition();
            column.name = DataTypeUtils.toIdentifier(ahead, this);

            ahead = stream.peek();

            // SET must be followed by DATA. If it is not, null is returned after ALTER, the name
            // and SET have already been consumed.
            if (ahead.matches("SET")) {
                stream.next();

                ahead = stream.peek();
                if (!ahead.matches("DATA"))
                    return null;

                stream.next();

                ahead = stream.peek();
            }

            // Both TYPE and SET DATA TYPE arrive here, and without TYPE the method returns null.
            if (ahead.matches("TYPE")) {
                stream.next();
                DataTypeInfo dataType = DataTypeUtils.parseDataType(stream, null);
                column.dataType = dataType.getTypeName();

                // Type arguments map in order to length and then scale, so numeric(10,2) gives
                // length 10 and scale 2.
                if (dataType.getArgs().length >= 1)
                    column.length = dataType.getArgs()[0];
                if (dataType.getArgs().length >= 2)
                    column.scale = dataType.getArgs()[1];

                columns.add(column);
                return new AlterColumnAction(columns);
            }

            return null;
        }

        if (token.matches("DROP")) {
            // ALTER TABLE DROP <column name>;
            stream.next();

            // As with ALTER, COLUMN is optional before the name.
            Token ahead = stream.next();
            if (ahead.matches("COLUMN"))
                ahead = stream.next();

            // IF EXISTS
            boolean ifExists = false;
            // After IF the next token must be EXISTS, and the token after that is the column name.
            if (ahead.matches("IF")) {
                stream.expect("EXISTS");
                ahead = stream.next();
                ifExists = true;
            }

            ColumnList columns = new ColumnList();
            ColumnDefinition column = new ColumnDefinition();
            column.name = DataTypeUtils.toIdentifier(ahead, this);
            columns.add(column);

            return new DropColumnAction(columns, ifExists);
        }

        if (token.matches("RENAME")) {
            // ALTER TABLE RENAME TO <new name>;
            // ALTER TABLE RENAME <old column name> TO <new column name>;
            stream.next();

            // RENAME TO renames the table; any other form renames a column.
            if (stream.peek().matches("TO")) {
                stream.next();
                String newName = DataTypeUtils.toIdentifier(stream.next(), this);
                return new RenameTableAction(TableName.of(newName).build());
            }

            if (stream.peek().matches("COLUMN"))
                stream.next();

            // The old column is parsed as a column reference, while the new name is a single
            // identifier.
            ColumnRef oldColumn = ParserUtils.parseColumnRef(stream, this);
            stream.expect("TO");
            String newName = DataTypeUtils.toIdentifier(stream.next(), this);

            return new RenameColumnAction(oldColumn, new ColumnRef(newName));
        }

        return super.parseAlterAction(stream);
    }

    @Override
    public String getColumnDefinitionSql(ColumnDefinition columnDef) throws Exception {
        StringBuilder b = new StringBuilder();

        // column name
        b.append(options.quoteIdentifier(escapeQuotes(columnDef.name, "\"", "\"")));

        // An empty identity keeps the declared type. When identity is set, integer becomes serial,
        // bigint becomes bigserial and any other type throws. A default value is then appended
        // verbatim.
        if (StringUtils.isEmpty(columnDef.identity))
            b.append(" ").append(DataTypeUtils.toSqlType(columnDef.dataType, columnDef.length, columnDef.scale));
        else if (StringUtils.equalsIgnoreCase(columnDef.dataType, "integer"))
            b.append(" serial");
        else if (StringUtils.equalsIgnoreCase(columnDef.dataType, "bigint"))
            b.append(" bigserial");
        else
            throw new DialectException("PostgreSQLDialect", "The datatype \"" + columnDef.dataType + "\" does not support auto increment.");

        // Default value
        if (!StringUtils.isEmpty(columnDef.defaultValue))
            b.append(" DEFAULT ").append(columnDef.defaultValue);

        return b.toString();
    }

    @Override
    public String getPrimaryKeySql(ColumnList<ColumnDefinition> columns) throws Exception {
        StringBuilder b = new StringBuilder();
        // Collects the columns flagged as keys, in list order and separated by commas.
        for (ColumnDefinition column : columns) {
            if (column.primaryKey) {
                if (b.length() > 0)
                    b.append(", ");

                b.append(options.quoteIdentifier(escapeQuotes(column.name, "\"", "\"")));
            }
        }

        // Columns id and code flagged as keys give PRIMARY KEY(id, code), with each name quoted by
        // the options; if no column is flagged the base dialect decides.
        if (b.length() > 0) {
            b.insert(0, "PRIMARY KEY(");
            b.append(")");

            return b.toString();
        }

        return super.getPrimaryKeySql(columns);
    }

    @Override
    public ColumnDefinition parseColumnDefinition(TokenStream stream) throws Exception {
        // Column definitions are parsed by the shared utility for this dialect, with null passed
        // as the second argument.
        return DataTypeUtils.parseColumnDefinition(stream, null, this);
    }

    @Override
    public String getExpressionSql(Expression expr) throws Exception {
        if (expr instanceof ExpressionNode) {
            ExpressionNode node = (ExpressionNode) expr;
            // NEGATE nodes are rendered here through a builder that carries these PostgreSQL
            // options, and every other expression goes to the base dialect.
            if (StringUtils.equalsIgnoreCase(node.getOperator(), "NEGATE")) {
                ExpressionBuilder builder = ExpressionBuilder.create(this);
                builder.setOptions(options);
                return DataTypeUtils.toSql(node, builder);
            }
        }

        return super.getExpressionSql(expr);
    }
}
