package FenreRo;

/** Resolves the tables and views a schema is made for, and builds the schema (the .rsd script) of a view. */
class ViewResolver {
    static final String RSB_NS = "http://www.rssbus.com/ns/rsbscript/2";

    /** The columns of the entity (or view) of that name. */
    static EntityMetadata loadEntity(MetadataProvider connection, String name) throws ParseException {
        return connection.getEntity(null, null, name);
    }

    /**
     * The schema of the view: rsb:info with its title, description, other:IsStandardTable and the data's
     * values (already XML-encoded) as other:* attributes, one attr per column (its type as xs:type, the
     * column's other:* values), then one rsb:script per operation given (GET = select, POST = insert,
     * MERGE = update, DELETE = delete, GETDELETED = get deleted). readOnly marks every column read-only.
     */
    static String buildSchema(SavedView view, AttributeMetadata[] columns, PropertyBag data, String selectOp,
            String insertOp, String updateOp, String deleteOp, String getDeletedOp, boolean readOnly) {
        StringBuilder sb = new StringBuilder("<rsb:script xmlns:rsb=\"" + RSB_NS + "\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:other=\""
                + RSB_NS + "/other\">");
        sb.append("<rsb:info title=\"").append(esc(view.getName())).append("\" description=\"").append(esc(view.getDescription())).append('"');
        if (view.getProperty("other:IsStandardTable") != null) {
            sb.append(" other:IsStandardTable=\"").append(esc(view.getProperty("other:IsStandardTable"))).append('"');
        }
        String[] names = data == null ? new String[0] : data.getNames();
        for (int i = 0; i < names.length; i++) {
            sb.append(" other:").append(names[i]).append("=\"").append(data.get(names[i])).append('"');
        }
        sb.append(">");
        for (int i = 0; i < columns.length; i++) {
            AttributeMetadata c = columns[i];
            sb.append("<attr name=\"").append(esc(c.getColumnName())).append("\" xs:type=\"")
                    .append(esc(StringUtils.defaultIfEmpty(c.getTypeName(), "string").toLowerCase())).append('"');
            sb.append(" key=\"").append(c.isKey()).append("\" readonly=\"").append(readOnly || c.isReadOnly())
                    .append("\" isNullable=\"").append(c.isNullable()).append('"');
            if (c.getColumnSize() > 0) {
                sb.append(" columnsize=\"").append(c.getColumnSize()).append('"');
            }
            if (c.getPrecision() > 0) {
                sb.append(" precision=\"").append(c.getPrecision()).append("\" scale=\"").append(c.getScale()).append('"');
            }
            sb.append(" description=\"").append(esc(c.getDescription())).append('"');
            String[] props = c.getPropertyNames();
            for (int p = 0; p < props.length; p++) {
                String value = c.getProperty(props[p]);
                if (value != null) {
                    sb.append(' ').append(props[p].indexOf(':') < 0 ? "other:" + props[p] : props[p]).append("=\"").append(esc(value)).append('"');
                }
            }
            sb.append(" />");
        }
        sb.append("</rsb:info>");
        String[] methods = {"GET", "POST", "MERGE", "DELETE", "GETDELETED"};
        String[] ops = {selectOp, insertOp, updateOp, deleteOp, getDeletedOp};
        for (int i = 0; i < ops.length; i++) {
            if (!StringUtils.isEmpty(ops[i])) {
                sb.append("<rsb:script method=\"").append(methods[i]).append("\"><rsb:call op=\"").append(esc(ops[i]))
                        .append("\" in=\"global,_input\"><rsb:push /></rsb:call></rsb:script>");
            }
        }
        return sb.append("</rsb:script>").toString();
    }

    /** Gives the command's parameters (@name, or ? in order) the values of the parameter set. */
    static void bindParameters(QueryCommand command, ParameterSet parameters, Object context) {
        bind(command.getColumnSet().getCondition(), parameters, new int[1]);
    }

    private static void bind(Object node, ParameterSet parameters, int[] position) {
        if (node instanceof CompoundValue) {
            bind(((CompoundValue) node).getLeft(), parameters, position);
            bind(((CompoundValue) node).getRight(), parameters, position);
        } else if (node instanceof NotFilter) {
            bind(((NotFilter) node).getOperand(), parameters, position);
        } else if (node instanceof GuidIdValue) {
            bind(((GuidIdValue) node).getLeft(), parameters, position);
            bind(((GuidIdValue) node).getRight(), parameters, position);
        } else if (node instanceof LiteralExpression && ((LiteralExpression) node).getParameterName() != null) {
            String name = ((LiteralExpression) node).getParameterName();
            for (int i = 0; i < parameters.size(); i++) {
                if ("?".equals(name) ? i == position[0] : name.equalsIgnoreCase(parameters.get(i).name)) {
                    ((LiteralExpression) node).value = new ValueHolder(parameters.get(i).value);
                    break;
                }
            }
            position[0]++;
        }
    }

    private static String esc(String s) {
        return StringUtils.escapeXml(s == null ? "" : s, false, true).replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
    }
}
