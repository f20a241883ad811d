package FenreRo;

import java.util.ArrayList;
import java.util.List;

/** Finds the saved views and the entity metadata of a connection. */
class MetadataLookup {

    /**
     * The saved view (savedquery) of that name, or null when there is none; when quiet, a failed
     * lookup also gives null.
     */
    static SavedView lookupView(ExecuteRequest request, String name, boolean quiet) throws DialectException {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        MetadataProvider connection = (MetadataProvider) request.getObject("connection");
        QueryContext context = ConnectionUtil.createQueryContext(connection);
        AttributeRecord properties = new PropertyBag();
        SessionHelper.apply(connection, properties, SessionHelper.DEFAULT_OPTIONS);
        properties.set(FieldNames.ENDPOINT, context.getEndpoint());
        properties.set("fetchxml", "<fetch mapping=\"logical\" count=\"1\"><entity name=\"savedquery\">"
                + "<attribute name=\"name\"/><attribute name=\"fetchxml\"/><attribute name=\"columnsetxml\"/>"
                + "<attribute name=\"returnedtypecode\"/><attribute name=\"description\"/>"
                + "<filter><condition attribute=\"name\" operator=\"eq\" value=\"" + StringUtils.escapeXml(name, true, true) + "\"/></filter>"
                + "</entity></fetch>");
        AttributeRecord[] rows;
        try {
            rows = request.query(context.createRowSet(), properties);
        } catch (DialectException e) {
            if (quiet) {
                return null;
            }
            throw e;
        }
        if (rows == null) {
            return null;
        }
        AttributeRecord row = rows[0];
        List filters = new ArrayList();
        filters.add("other:fetchxml");
        filters.add(row.get("fetchxml"));
        filters.add("other:columnset");
        filters.add(row.get("columnsetxml"));
        filters.add("other:returntypecode");
        filters.add(row.get("returnedtypecode"));
        return new SavedView(null, null, name, "VIEW", null, row.get("description"), false, filters);
    }

    /** True when the query text is FetchXML to send as it is: the QueryPassthrough setting or connection property. */
    static boolean isPassThroughView(ExecuteRequest request) {
        String value = request.getSetting("QueryPassthrough");
        if (StringUtils.isEmpty(value)) {
            value = ((MetadataProvider) request.getObject("connection")).getProperty("QueryPassthrough");
        }
        return StringUtils.toBoolean(value, false);
    }

    static SavedView resolve(ExecuteRequest request, String name, boolean quiet) throws DialectException {
        return lookupView(request, name, quiet);
    }

    /** The entity of that name and its columns. */
    static EntityMetaInfo lookup(OrgContext context, String catalog, String schema, String table) throws DialectException {
        return new EntityMetaInfo(table, ((MetadataProvider) context).getColumns(catalog, schema, table, false));
    }

    static List<AttributeMetadata> getAttributes(OrgContext context, String entityName) throws DialectException {
        EntityMetadata md = ((MetadataProvider) context).getColumns(null, null, entityName, false);
        List<AttributeMetadata> list = new ArrayList<AttributeMetadata>();
        for (int i = 0; i < md.size(); i++) {
            list.add((AttributeMetadata) md.getRow(i));
        }
        return list;
    }
}
