package FenreRo;

import java.util.Hashtable;
import java.util.LinkedHashSet;

/** Builds the FetchXML of a query. */
class FetchXmlBuilder {
    final MetadataProvider connection;
    final MetadataCache cache;

    FetchXmlBuilder(MetadataProvider connection, MetadataCache cache) {
        this.connection = connection;
        this.cache = cache;
    }

    /** As buildFetchXml, for the callers that give the connection's query context and fetch options. */
    String build(QueryRequest query, Hashtable entities, Object context, Object options) throws ParseException {
        try {
            return buildFetchXml(query, entities, options instanceof AttributeRecord ? (AttributeRecord) options : null, true);
        } catch (DialectException e) {
            throw BaseFetchLoader.narrow(e);
        }
    }

    /**
     * The FetchXML of the query: the selected columns, the conditions, the order and (from the options'
     * pagesize) the first page. entities holds the metadata of the query's entities by lower-case name;
     * with useCache, option-set columns are compared by their labels.
     */
    String buildFetchXml(QueryRequest query, Hashtable<String, EntityMetadata> entities, AttributeRecord options,
            boolean useCache) throws DialectException {
        TableName root = query.getRootEntity();
        StringBuilder sb = new StringBuilder("<fetch version=\"1.0\" output-format=\"xml-platform\" mapping=\"logical\" distinct=\"")
                .append(query.isDistinct()).append('"');
        int pageSize = options == null ? 0 : StringUtils.toInt(options.get(SettingNames.PAGE_SIZE), 0);
        if (pageSize > 0) {
            sb.append(" count=\"").append(pageSize).append("\" page=\"1\"");
        }
        sb.append(">\n<entity name=\"").append(esc(root.getName().toLowerCase())).append("\">\n");
        appendEntity(sb, query, root, root, entities);
        if (query.getCondition() != null) {
            sb.append("<filter type=\"and\">\n");
            appendCondition(sb, query.getCondition(), false, query, entities, useCache);
            sb.append("</filter>\n");
        }
        for (int i = 0; i < query.getLinkEntities().size(); i++) {
            LinkEntity link = query.getLinkEntities().get(i);
            TableName table = link.getEntity();
            String[] fromTo = joinAttributes(link, query, entities);
            sb.append("<link-entity name=\"").append(esc(table.getName().toLowerCase())).append("\" from=\"").append(esc(fromTo[0]))
                    .append("\" to=\"").append(esc(fromTo[1])).append("\" alias=\"").append(esc(aliasOf(table)))
                    .append("\" link-type=\"").append(link.getJoinType()).append("\">\n");
            appendEntity(sb, query, table, root, entities);
            sb.append("</link-entity>\n");
        }
        return sb.append("</entity>\n</fetch>").toString();
    }

    /** The attribute and order elements of one entity of the query. */
    private void appendEntity(StringBuilder sb, QueryRequest query, TableName table, TableName root,
            Hashtable<String, EntityMetadata> entities) throws DialectException {
        LinkedHashSet<String> attributes = new LinkedHashSet<String>();
        for (int i = 0; i < query.getColumns().size(); i++) {
            ColumnInfo column = (ColumnInfo) query.getColumns().get(i);
            if (ownerOf(column, root) != table) {
                continue;
            }
            attributes.add(column instanceof AllColumnsRef ? "<all-attributes/>\n"
                    : "<attribute name=\"" + esc(attributeName(column, table, entities)) + "\"/>\n");
        }
        for (String a : attributes) {
            sb.append(a);
        }
        for (int i = 0; i < query.getOrderByColumns().size(); i++) {
            SortColumn sort = (SortColumn) query.getOrderByColumns().get(i);
            ColumnInfo column = selectedColumn(sort.getColumn(), query);
            if (ownerOf(column, root) == table) {
                sb.append("<order attribute=\"").append(esc(attributeName(column, table, entities))).append("\" descending=\"")
                        .append(sort.getSortOrder() == SortOrder.Desc).append("\"/>\n");
            }
        }
    }

    /** An ORDER BY name that is the alias of a selected column stands for that column. */
    private static ColumnInfo selectedColumn(ColumnInfo column, QueryRequest query) {
        if (column.getEntity() == null) {
            for (int i = 0; i < query.getColumns().size(); i++) {
                ColumnInfo c = (ColumnInfo) query.getColumns().get(i);
                if (c.hasAlias() && StringUtils.equalsIgnoreCase(c.getAlias(), column.getName())) {
                    return c;
                }
            }
        }
        return column;
    }

    private static TableName ownerOf(ColumnInfo column, TableName root) {
        return column.getEntity() == null ? root : column.getEntity();
    }

    private static String aliasOf(TableName table) {
        return (table.hasAlias() ? table.getAlias() : table.getName()).toLowerCase();
    }

    /** The entity's attribute (source column) of the column; a name the metadata lacks is sent as it is. */
    private static String attributeName(ColumnInfo column, TableName table, Hashtable<String, EntityMetadata> entities) {
        ColumnMapping attribute = attributeOf(column, table, entities);
        String name = attribute == null ? null : StringUtils.defaultIfEmpty(attribute.getValue("sourcecolumnname"),
                attribute.getValue("internalcolumnname"));
        return StringUtils.isEmpty(name) ? column.getName().toLowerCase() : name.toLowerCase();
    }

    private static ColumnMapping attributeOf(ColumnInfo column, TableName table, Hashtable<String, EntityMetadata> entities) {
        EntityMetadata metadata = entities.get(table.getName().toLowerCase());
        return metadata == null ? null : metadata.getAttributeByName(column.getName());
    }

    /** from (the linked entity's attribute) and to (the root's) of a join on column = column. */
    private static String[] joinAttributes(LinkEntity link, QueryRequest query, Hashtable<String, EntityMetadata> entities)
            throws DialectException {
        IdValue on = link.getCondition();
        if (!(on instanceof GuidIdValue) || ((GuidIdValue) on).getOperator() != ComparisonOperator.EQUAL
                || !(((GuidIdValue) on).getLeft() instanceof ColumnInfo) || !(((GuidIdValue) on).getRight() instanceof ColumnInfo)) {
            throw ErrorFactory.create("The join to {0} must be on one column of each entity being equal.", link.getEntityName());
        }
        ColumnInfo left = (ColumnInfo) ((GuidIdValue) on).getLeft();
        ColumnInfo right = (ColumnInfo) ((GuidIdValue) on).getRight();
        TableName root = query.getRootEntity();
        if (ownerOf(left, root) != link.getEntity()) {
            ColumnInfo swap = left;
            left = right;
            right = swap;
        }
        return new String[] {attributeName(left, link.getEntity(), entities), attributeName(right, ownerOf(right, root), entities)};
    }

    private static final String[][] OPERATORS = {{"=", "eq", "ne"}, {"<>", "ne", "eq"}, {"!=", "ne", "eq"}, {">", "gt", "le"},
        {">=", "ge", "lt"}, {"<", "lt", "ge"}, {"<=", "le", "gt"}, {"LIKE", "like", "not-like"}, {"NOT LIKE", "not-like", "like"},
        {"IN", "in", "not-in"}, {"NOT IN", "not-in", "in"}, {"IS", "null", "not-null"}, {"IS NOT", "not-null", "null"}};

    /** A filter or condition element of the condition; negated for NOT (negating AND/OR by De Morgan). */
    private void appendCondition(StringBuilder sb, IdValue condition, boolean negate, QueryRequest query,
            Hashtable<String, EntityMetadata> entities, boolean useCache) throws DialectException {
        if (condition instanceof NotFilter) {
            appendCondition(sb, ((NotFilter) condition).getOperand(), !negate, query, entities, useCache);
        } else if (condition instanceof LogicalCondition) {
            LogicalCondition logical = (LogicalCondition) condition;
            boolean and = (logical.getOperator() == LogicalOperator.And) != negate;
            sb.append("<filter type=\"").append(and ? "and" : "or").append("\">\n");
            appendCondition(sb, logical.getLeft(), negate, query, entities, useCache);
            appendCondition(sb, logical.getRight(), negate, query, entities, useCache);
            sb.append("</filter>\n");
        } else if (condition instanceof GuidIdValue) {
            appendComparison(sb, (GuidIdValue) condition, negate, query, entities, useCache);
        } else {
            throw ErrorFactory.create("The condition is not supported.");
        }
    }

    private void appendComparison(StringBuilder sb, GuidIdValue comparison, boolean negate, QueryRequest query,
            Hashtable<String, EntityMetadata> entities, boolean useCache) throws DialectException {
        Expression columnSide = comparison.getLeft();
        Expression valueSide = comparison.getRight();
        String op = comparison.getOperator().toUpperCase();
        if (!(columnSide instanceof ColumnInfo) && valueSide instanceof ColumnInfo) {
            columnSide = valueSide;
            valueSide = comparison.getLeft();
            op = op.equals(">") ? "<" : op.equals("<") ? ">" : op.equals(">=") ? "<=" : op.equals("<=") ? ">=" : op;
        }
        if (!(columnSide instanceof ColumnInfo) || valueSide instanceof ColumnInfo) {
            throw ErrorFactory.create("A condition must compare one column with values: {0}.", op);
        }
        String operator = null;
        for (int i = 0; i < OPERATORS.length; i++) {
            if (OPERATORS[i][0].equals(op)) {
                operator = OPERATORS[i][negate ? 2 : 1];
            }
        }
        if (operator == null) {
            throw ErrorFactory.create("The operator {0} is not supported.", op);
        }
        ColumnInfo column = (ColumnInfo) columnSide;
        TableName root = query.getRootEntity();
        TableName table = ownerOf(column, root);
        ColumnMapping attribute = attributeOf(column, table, entities);
        java.util.List<Expression> values = valueSide instanceof ValueList ? ((ValueList) valueSide).getValues()
                : java.util.Collections.singletonList(valueSide);
        StringBuilder valueXml = new StringBuilder();
        String single = null;
        for (Expression v : values) {
            String text = valueOf(v, attribute, useCache);
            if (text == null && !(operator.equals("null") || operator.equals("not-null"))) {
                if (!(operator.equals("eq") || operator.equals("ne")) || values.size() > 1) {
                    throw ErrorFactory.create("The value compared with {0} cannot be NULL.", column.getName());
                }
                operator = operator.equals("eq") ? "null" : "not-null";
            }
            single = text;
            if (text != null) {
                valueXml.append("<value>").append(esc(text)).append("</value>");
            }
        }
        sb.append("<condition");
        if (table != root) {
            sb.append(" entityname=\"").append(esc(aliasOf(table))).append('"');
        }
        sb.append(" attribute=\"").append(esc(attributeName(column, table, entities))).append("\" operator=\"").append(operator).append('"');
        if (operator.equals("null") || operator.equals("not-null")) {
            sb.append("/>\n");
        } else if (valueSide instanceof ValueList) {
            sb.append(">").append(valueXml).append("</condition>\n");
        } else {
            sb.append(" value=\"").append(esc(single)).append("\"/>\n");
        }
    }

    /** The text of a compared value; an option-set label becomes its value. */
    private static String valueOf(Expression value, ColumnMapping attribute, boolean useCache) throws DialectException {
        if (value instanceof LiteralExpression && ((LiteralExpression) value).getParameterName() != null && value.getValue().getObject() == null) {
            throw ErrorFactory.create("The parameter {0} has no value.", ((LiteralExpression) value).getParameterName());
        }
        String text = value.getValue() == null ? null : value.getValue().asString(null);
        String type = attribute == null ? null : attribute.getValue("datasourcedatatype");
        if (text != null && useCache && (StringUtils.equalsIgnoreCase(type, "picklist") || StringUtils.equalsIgnoreCase(type, "status")
                || StringUtils.equalsIgnoreCase(type, "state"))) {
            String options = attribute.getValue("Values");
            for (String line : StringUtils.defaultIfEmpty(options, "").split("\n")) {
                String[] parts = line.split("\t");
                if (parts.length > 1 && parts[1].equals(text)) {
                    return text;
                }
            }
            return BaseFetchLoader.mapValue(attribute.getName(), type, text, options, null);
        }
        return text;
    }

    private static String esc(String s) {
        return StringUtils.escapeXml(s, true, true);
    }
}
