package FenreRo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The operations of a connection that send requests to the Organization service. Each is run
 * on a sub-request (ExecuteRequest.execute) whose properties hold the endpoint and the inputs,
 * and writes the records it reads to that request.
 */
class QueryContext {
    static final String ORGANIZATION_PATH = "/XRMServices/2011/Organization.svc";

    private final MetadataProvider connection;

    QueryContext(MetadataProvider connection) {
        this.connection = connection;
    }

    /** The Organization service URL of the connection. */
    String getEndpoint() {
        String url = StringUtils.defaultIfEmpty(connection.getProperty(FieldNames.URL), "");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url + ORGANIZATION_PATH;
    }

    /** True while the session expiry time (epoch milliseconds) is ahead. */
    boolean isSessionValid(AttributeRecord properties, String expiredTime) {
        if (StringUtils.isEmpty(expiredTime)) {
            return false;
        }
        try {
            return Long.parseLong(expiredTime.trim()) > System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** RetrieveVersion: one record of success, serverversion (or errorcode, errormessage). */
    UpdateStrategy getServerVersionRequest() {
        return new VersionOperation();
    }

    /** The organization record (languagecode, pricingdecimalprecision). */
    UpdateStrategy getSettingsQuery() {
        return new FetchOperation("<fetch mapping=\"logical\" count=\"1\"><entity name=\"organization\">"
                + "<attribute name=\"languagecode\"/><attribute name=\"pricingdecimalprecision\"/></entity></fetch>");
    }

    /** RetrieveEntity of the "entityset" property: one record per attribute (AttributeMetadataHandler). */
    UpdateStrategy getQuery() {
        return new AttributesOperation();
    }

    /** RetrieveEntity of the entity property (Entityset): one record of the entity (EntityMetadataParser). */
    UpdateStrategy getLookupStrategy() {
        return new EntityOperation(false);
    }

    /** RetrieveMultiple of the "fetchxml" property: one record per entity record. */
    UpdateStrategy createRowSet() {
        return new FetchOperation(null, connection);
    }

    /** Update of one record (see UpdateOperation). */
    UpdateStrategy getSingleUpdate() {
        return new UpdateOperation(false);
    }

    /** Update of a batch of records through ExecuteMultiple. */
    UpdateStrategy getBulkUpdate() {
        return new UpdateOperation(true);
    }

    /** SetState of a batch of records. */
    UpdateStrategy getStateUpdate() {
        return new UpdateSelectStrategy();
    }

    /** Assign of a batch of records. */
    UpdateStrategy getOwnerUpdate() {
        return new BatchUpdateStrategy();
    }

    /** RetrieveMultiple of the "FetchXml" property (as createRowSet). */
    UpdateStrategy queryOperation() {
        return createRowSet();
    }

    /** The ids of the deleted records of an entity type in a range (DeletedRecordsQuery). */
    UpdateStrategy getQueryStrategy() {
        return new DeletedRecordsQuery();
    }

    /** The session values of the sign-in token held in the properties. */
    UpdateStrategy sessionOperation() {
        return new SessionOperation();
    }

    // ---- request bodies

    static String executeBody(String requestType, String requestName, String parameters) {
        return "  <soap:Body>\n    <Execute xmlns=\"" + CrmRequest.SERVICES_NS + "\">\n"
                + "      <request xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\" i:type=\"" + requestType + "\">\n"
                + "        <a:Parameters>" + parameters + "</a:Parameters>\n"
                + "        <a:RequestId i:nil=\"true\"/>\n        <a:RequestName>" + requestName + "</a:RequestName>\n"
                + "      </request>\n    </Execute>\n  </soap:Body>\n</soap:Envelope>";
    }

    static String parameter(String key, String type, String namespace, String value) {
        return "<a:KeyValuePairOfstringanyType><b:key>" + key + "</b:key><b:value i:type=\"c:" + type + "\" xmlns:c=\""
                + namespace + "\">" + StringUtils.escapeXml(value) + "</b:value></a:KeyValuePairOfstringanyType>";
    }

    static String metadataParameters(String filters, String logicalName) {
        String p = parameter("EntityFilters", "EntityFilters", "http://schemas.microsoft.com/xrm/2011/Metadata", filters);
        if (logicalName != null) {
            p += parameter("LogicalName", "string", "http://www.w3.org/2001/XMLSchema", logicalName)
                    + parameter("MetadataId", "guid", "http://schemas.microsoft.com/2003/10/Serialization/", "00000000-0000-0000-0000-000000000000");
        }
        return p + parameter("RetrieveAsIfPublished", "boolean", "http://www.w3.org/2001/XMLSchema", "true");
    }

    // ---- operations

    /** Sends one request and writes what its handler reads. */
    abstract static class ServiceOperation implements UpdateStrategy, XmlContext {
        protected ExecuteRequest request;
        protected AttributeRecord properties;

        @Override
        public String getServerVersion() {
            return "";
        }

        @Override
        public void persistSession(ExecuteRequest request) throws DialectException {
            this.request = request;
            this.properties = request.getProperties();
            CrmRequest.create(properties, createHandler(this), request).send(properties.get(FieldNames.ENDPOINT), body());
            finish();
        }

        abstract String body() throws DialectException;

        abstract XmlHandler createHandler(XmlContext context);

        void finish() throws DialectException {
        }

        /** Writes one record of the values (null values are skipped). */
        void write(Map<String, ?> values) throws DialectException {
            for (Map.Entry<String, ?> e : values.entrySet()) {
                if (e.getValue() != null) {
                    request.put(e.getKey(), e.getValue().toString());
                }
            }
            request.endRow();
        }
    }

    static final class VersionOperation extends ServiceOperation {
        @Override
        String body() {
            return executeBody("c:RetrieveVersionRequest\" xmlns:c=\"http://schemas.microsoft.com/crm/2011/Contracts", "RetrieveVersion", "");
        }

        @Override
        XmlHandler createHandler(XmlContext context) {
            return new ResultsParser(context);
        }

        @Override
        public void persistSession(ExecuteRequest request) throws DialectException {
            try {
                super.persistSession(request);
            } catch (DialectException e) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                row.put("success", "false");
                row.put("errorcode", e.getCode());
                row.put("errormessage", e.getMessage());
                write(row);
            }
        }

        @Override
        public void handleResponse(Object data) throws DialectException {
            Map<String, String> results = (Map<String, String>) data;
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("success", "true");
            row.put("serverversion", results.get("Version"));
            write(row);
        }
    }

    /** RetrieveEntity with its attributes, keys and relationships. */
    static final class AttributesOperation extends ServiceOperation {
        private final LinkedHashMap<String, PropertyBag> records = new LinkedHashMap<String, PropertyBag>();
        private final LinkedHashMap<String, String> references = new LinkedHashMap<String, String>();
        private String primaryId;

        @Override
        String body() {
            return executeBody("a:RetrieveEntityRequest", "RetrieveEntity",
                    metadataParameters("Entity Attributes Relationships", properties.get("entityset")));
        }

        @Override
        XmlHandler createHandler(XmlContext context) {
            return new AttributeMetadataHandler(context);
        }

        @Override
        public void handleResponse(Object data) {
            if (data instanceof RelationshipInfo) {
                RelationshipInfo r = (RelationshipInfo) data;
                String key = StringUtils.defaultIfEmpty(r.referencingAttribute, "").toLowerCase();
                String ref = r.referencedEntity + "." + r.referencedAttribute;
                references.put(key, references.containsKey(key) ? references.get(key) + "," + ref : ref);
                return;
            }
            AttributeInfo a = (AttributeInfo) data;
            if (a.isPrimaryId) {
                primaryId = a.primaryIdName;
                return;
            }
            PropertyBag r = new PropertyBag();
            boolean isKey = !StringUtils.isEmpty(a.keyAttributes);
            r.set("type", isKey ? "String" : a.attributeType);
            r.set("internalname", a.logicalName);
            r.set(FieldNames.SCHEMA_NAME, a.schemaName);
            r.set(FieldNames.DISPLAY_NAME, a.displayName);
            r.set("description", StringUtils.defaultIfEmpty(a.description, ""));
            r.set("isCustomizable", a.isCustomizable);
            r.set("isCustomAttribute", a.isCustomAttribute);
            r.set(FieldNames.FORMAT, a.attributeTypeName);
            r.set(FieldNames.IS_VALID_FOR_CREATE, a.isValidForCreate);
            r.set(FieldNames.IS_VALID_FOR_UPDATE, a.isValidForUpdate);
            r.set(FieldNames.REQUIRED_LEVEL, a.requiredLevel);
            r.set("key", "false");
            r.set("readonly", StringUtils.defaultIfEmpty(a.readOnly, isKey ? "true" : "false"));
            r.set("datasourcecolumnname", a.logicalName);
            if (isKey) {
                r.set("mappingattribute", a.keyAttributes);
            }
            String values = a.optionsText.toString();
            if (values.length() == 0 && a.lookupTargets.length() > 0) {
                values = a.lookupTargets.toString().replace(',', '\n');
            }
            r.set("values", values);
            r.set("scale", a.scale > 0 ? String.valueOf(a.scale) : "");
            r.set("precision", a.precision > 0 ? String.valueOf(a.precision) : "");
            r.set("size", a.columnSize > 0 ? String.valueOf(a.columnSize) : "");
            r.set(FieldNames.REFERENCE_TO, a.lookupTargets.toString());
            r.set(FieldNames.DATE_TIME_BEHAVIOR, a.dateTimeBehavior);
            PropertyBag reference = StringUtils.isEmpty(a.attributeOf) ? null : records.get(a.attributeOf.toLowerCase());
            if (reference != null) {
                // a part of a reference (its entity type or its name): typed as the reference, told apart by its reference name
                r.set("type", reference.get("type"));
                r.set("values", reference.get("values"));
                r.set("referencename", StringUtils.equalsIgnoreCase(a.attributeType, "EntityName") ? "logicalname" : "name");
                reference.set("referencename", "id");
            }
            records.put((isKey ? "key:" : "") + StringUtils.defaultIfEmpty(a.logicalName, "").toLowerCase(), r);
        }

        @Override
        void finish() throws DialectException {
            for (Map.Entry<String, PropertyBag> e : records.entrySet()) {
                PropertyBag r = e.getValue();
                if (e.getKey().equalsIgnoreCase(primaryId)) {
                    r.set("key", "true");
                }
                if (references.containsKey(e.getKey())) {
                    r.set("References", references.get(e.getKey()));
                }
                String[] names = r.getNames();
                for (int i = 0; i < names.length; i++) {
                    request.put(names[i], r.get(names[i]));
                }
                request.endRow();
            }
        }
    }

    static Map<String, String> entityRow(EntityMetadataHolder e) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("logicalname", e.logicalName);
        row.put(FieldNames.SCHEMA_NAME, e.schemaName);
        row.put(FieldNames.OBJECT_TYPE_CODE, e.objectTypeCode);
        row.put("primaryidattribute", e.primaryIdAttribute);
        row.put(FieldNames.DISPLAY_NAME, StringUtils.defaultIfEmpty(e.displayName, e.localizedDisplayName));
        row.put("description", e.description);
        row.put("changetrackingenabled", e.changeTrackingEnabled);
        row.put("isauditenabled", e.auditEnabled);
        row.put("iscustomentity", e.customEntity);
        return row;
    }

    /**
     * RetrieveEntity of the entity alone (its object type code...; EntityMetadataParser), or
     * RetrieveAllEntities: one record per entity (MetadataResponseHandler).
     */
    static final class EntityOperation extends ServiceOperation {
        private final boolean all;

        EntityOperation(boolean all) {
            this.all = all;
        }

        @Override
        String body() {
            return all ? executeBody("a:RetrieveAllEntitiesRequest", "RetrieveAllEntities", metadataParameters("Entity", null))
                    : executeBody("a:RetrieveEntityRequest", "RetrieveEntity", metadataParameters("Entity", properties.get(FieldNames.ENTITY_NAME)));
        }

        @Override
        XmlHandler createHandler(XmlContext context) {
            return all ? new MetadataResponseHandler(context) : new EntityMetadataParser(context);
        }

        @Override
        public void handleResponse(Object data) throws DialectException {
            write(entityRow((EntityMetadataHolder) data));
        }
    }

    /** RetrieveAllOptionSets: one record per option set (OptionSetParser). */
    static final class OptionSetsOperation extends ServiceOperation {
        @Override
        String body() {
            return executeBody("a:RetrieveAllOptionSetsRequest", "RetrieveAllOptionSets",
                    parameter("RetrieveAsIfPublished", "boolean", "http://www.w3.org/2001/XMLSchema", "true"));
        }

        @Override
        XmlHandler createHandler(XmlContext context) {
            return new OptionSetParser(context);
        }

        @Override
        public void handleResponse(Object data) throws DialectException {
            OptionSetInfo o = (OptionSetInfo) data;
            Map<String, String> row = new LinkedHashMap<String, String>();
            row.put("name", o.name);
            row.put("isglobal", o.isGlobal);
            row.put("optionsettype", o.optionSetType);
            row.put(FieldNames.DISPLAY_NAME, o.displayName);
            row.put("description", o.description);
            row.put("values", o.optionsText.toString());
            row.put("labels", o.valueList.toString());
            write(row);
        }
    }

    /** RetrieveMultiple of a FetchXML query (given, or the "fetchxml" property). */
    static final class FetchOperation extends ServiceOperation {
        private final String fetchXml;
        private final MetadataProvider connection;
        private final java.util.List<EntityResultSet> records = new java.util.ArrayList<EntityResultSet>();
        private EntityResultSet pageState;
        private int page;

        FetchOperation(String fetchXml) {
            this(fetchXml, null);
        }

        /** With the connection, a query given without a page size is read in pages of the connection's pagesize. */
        FetchOperation(String fetchXml, MetadataProvider connection) {
            this.fetchXml = fetchXml;
            this.connection = connection;
        }

        /**
         * A FetchExpression, or a QueryExpression when the properties hold its parts (columnxml, filterxml, orderxml).
         * Paging: pagesize, pagenumber, and from a previous page (rows@next) pagecount and cookiestring.
         */
        @Override
        String body() {
            records.clear();
            pageState = null;
            String pageCount = properties.get("pagecount");
            page = !StringUtils.isEmpty(pageCount) ? StringUtils.toInt(pageCount, 0) + 1 : StringUtils.toInt(properties.get(SettingNames.PAGE_NUMBER), 1);
            String cookie = properties.get("cookiestring");
            int count = StringUtils.toInt(properties.get(SettingNames.PAGE_SIZE), 0);
            String query;
            if (properties.get(SettingNames.PROPERTY_FILTER_XML) != null) {
                query = "      <query i:type=\"a:QueryExpression\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n"
                        + columnSet(properties.get(SettingNames.PROPERTY_COLUMN_XML)) + properties.get(SettingNames.PROPERTY_FILTER_XML)
                        + "        <a:Distinct>" + Boolean.parseBoolean(properties.get("distinct")) + "</a:Distinct>\n        <a:EntityName>" + StringUtils.escapeXml(properties.get("entityset")) + "</a:EntityName>\n"
                        + orders(properties.get(SettingNames.PROPERTY_ORDER_XML))
                        + "        <a:PageInfo><a:Count>" + (count > 0 ? count : pageSize()) + "</a:Count><a:PageNumber>" + page + "</a:PageNumber>"
                        + (StringUtils.isEmpty(cookie) ? "<a:PagingCookie i:nil=\"true\"/>" : "<a:PagingCookie>" + StringUtils.escapeXml(cookie) + "</a:PagingCookie>")
                        + "<a:ReturnTotalRecordCount>false</a:ReturnTotalRecordCount></a:PageInfo>\n      </query>\n";
            } else {
                String fetch = fetchXml != null ? fetchXml : properties.get("fetchxml");
                query = "      <query i:type=\"a:FetchExpression\" xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\">\n"
                        + "        <a:Query>" + StringUtils.escapeXml(pageFetch(fetch, count, cookie)) + "</a:Query>\n      </query>\n";
            }
            return "  <soap:Body>\n    <RetrieveMultiple xmlns=\"" + CrmRequest.SERVICES_NS + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
                    + query + "    </RetrieveMultiple>\n  </soap:Body>\n</soap:Envelope>";
        }

        private int pageSize() {
            return connection == null ? 5000 : connection.getInt(SettingNames.PAGE_SIZE, 50);
        }

        /** The fetch element with the page's count, page and paging-cookie attributes. */
        private String pageFetch(String fetch, int count, String cookie) {
            int start = fetch.toLowerCase().indexOf("<fetch");
            int end = start < 0 ? -1 : fetch.indexOf('>', start);
            if (end < 0) {
                return fetch;
            }
            String tag = fetch.substring(start, end);
            boolean hasCount = tag.matches("(?s).*\\s(count|top)\\s*=.*");
            if (count <= 0 && !hasCount && connection != null) {
                count = pageSize();
            }
            StringBuilder attributes = new StringBuilder();
            if (count > 0) {
                tag = tag.replaceAll("\\s(count|page)\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
                attributes.append(" count=\"").append(count).append("\" page=\"").append(page).append('"');
            } else if (page > 1) {
                tag = tag.replaceAll("\\spage\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
                attributes.append(" page=\"").append(page).append('"');
            }
            if (!StringUtils.isEmpty(cookie)) {
                tag = tag.replaceAll("\\spaging-cookie\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
                attributes.append(" paging-cookie=\"").append(StringUtils.escapeXml(cookie)).append('"');
            }
            if (tag.endsWith("/")) {
                tag = tag.substring(0, tag.length() - 1);
                attributes.append('/');
            }
            return fetch.substring(0, start) + tag + attributes + fetch.substring(end);
        }

        /** The ColumnSet of a comma-separated column list ("*" = all). */
        private static String columnSet(String columns) {
            if (StringUtils.isEmpty(columns) || columns.contains("*")) {
                return "        <a:ColumnSet><a:AllColumns>true</a:AllColumns></a:ColumnSet>\n";
            }
            StringBuilder sb = new StringBuilder("        <a:ColumnSet><a:AllColumns>false</a:AllColumns><a:Columns xmlns:f=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            for (String c : columns.split(",")) {
                sb.append("<f:string>").append(StringUtils.escapeXml(c.trim())).append("</f:string>");
            }
            return sb.append("</a:Columns></a:ColumnSet>\n").toString();
        }

        /** The Orders of a comma-separated "column asc|desc" list. */
        private static String orders(String orders) {
            StringBuilder sb = new StringBuilder("        <a:Orders>");
            for (String o : StringUtils.defaultIfEmpty(orders, "").split(",")) {
                String[] parts = o.trim().split("\\s+");
                if (parts[0].length() > 0) {
                    sb.append("<a:OrderExpression><a:AttributeName>").append(StringUtils.escapeXml(parts[0])).append("</a:AttributeName><a:OrderType>")
                            .append(parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? "Descending" : "Ascending").append("</a:OrderType></a:OrderExpression>");
                }
            }
            return sb.append("</a:Orders>\n").toString();
        }

        @Override
        XmlHandler createHandler(XmlContext context) {
            return new RetrieveMultipleParser(new XmlReader(context));
        }

        /** An entity record, or (last) the page's MoreRecords and PagingCookie. */
        @Override
        public void handleResponse(Object data) throws DialectException {
            EntityResultSet rs = (EntityResultSet) data;
            if (rs.moreRecords != null) {
                pageState = rs;
            } else {
                records.add(rs);
            }
        }

        /**
         * Writes the page's records: the first rowoffset records read are skipped, none past totalrows; option-set
         * values become their labels (unless UseCache is false). When more records follow, the last record written
         * carries rows@next: records read, page number and paging cookie, one a line; a page with no record to write
         * is followed by the next page.
         */
        @Override
        void finish() throws DialectException {
            int seen = StringUtils.toInt(properties.get("resultsreturned"), 0);
            int offset = StringUtils.toInt(properties.get(SettingNames.ROW_OFFSET), 0);
            int total = StringUtils.toInt(properties.get(SettingNames.TOTAL_ROWS), -1);
            boolean labels = StringUtils.toBoolean(properties.get(FieldNames.USE_CACHE), true);
            boolean more = pageState != null && StringUtils.equalsIgnoreCase(pageState.moreRecords, "true");
            java.util.List<Map<String, String>> rows = new java.util.ArrayList<Map<String, String>>();
            for (EntityResultSet rs : records) {
                if (total >= 0 && seen >= total) {
                    break;
                }
                seen++;
                if (seen <= offset) {
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<String, String>(rs.values);
                for (Map.Entry<String, String> e : row.entrySet()) {
                    if (labels && "optionsetvalue".equalsIgnoreCase(rs.types.get(e.getKey())) && rs.formattedValues.get(e.getKey()) != null) {
                        e.setValue(rs.formattedValues.get(e.getKey()));
                    }
                }
                rows.add(row);
            }
            if (more && (total < 0 || seen < total) && rows.isEmpty()) {
                // all the page's records lie before the offset: read on from the next page
                properties.put("resultsreturned", seen + "");
                properties.put("pagecount", page + "");
                properties.put("cookiestring", StringUtils.defaultIfEmpty(pageState.pagingCookie, ""));
                persistSession(request);
                return;
            }
            if (more && (total < 0 || seen < total) && !rows.isEmpty()) {
                rows.get(rows.size() - 1).put("rows@next", seen + "\r\n" + page + "\r\n" + StringUtils.defaultIfEmpty(pageState.pagingCookie, ""));
            }
            for (Map<String, String> row : rows) {
                write(row);
            }
        }
    }

    /** Writes the session values of the sign-in token in the properties. */
    static final class SessionOperation implements UpdateStrategy {
        @Override
        public String getServerVersion() {
            return "";
        }

        @Override
        public void persistSession(ExecuteRequest request) throws DialectException {
            AttributeRecord p = request.getProperties();
            request.put(Keys.SESSION_SECURITY_DATA, StringUtils.defaultIfEmpty(p.get(Keys.AUTH_TOKEN), ""));
            request.put(Keys.SESSION_EXPIRED_TIME, p.get(Keys.AUTH_TOKEN_SECRET));
            request.endRow();
        }
    }

    /** Reads the Results (key -> text value) of an Execute answer. */
    static final class ResultsParser extends XmlHandler {
        private final Map<String, String> results = new LinkedHashMap<String, String>();
        private String key;

        ResultsParser(XmlContext context) {
            super(context);
        }

        @Override
        protected int nextState(int state, String name) {
            String[] path = {"Envelope", "Body", "ExecuteResponse", "ExecuteResult", "Results", "KeyValuePairOfstringanyType"};
            if (state < path.length) {
                return StringUtils.equalsIgnoreCase(name, path[state]) ? state + 1 : 255;
            }
            if (state == path.length) {
                return StringUtils.equalsIgnoreCase(name, "key") ? 7 : StringUtils.equalsIgnoreCase(name, "value") ? 8 : 255;
            }
            return 255;
        }

        @Override
        protected void endElement(int state, String name, String value) throws DialectException {
            if (state == 7) {
                key = value.trim();
            } else if (state == 8) {
                results.put(key, value.trim());
            } else if (state == 3) {
                addResult(results);
            }
        }
    }
}
