package FenreRo;

import java.util.TreeMap;

/**
 * A connection to a CRM organization: its properties and settings, the entity metadata it
 * loads from the service and keeps, and the in-memory store of its result tables (LastResultInfo).
 */
class MetadataProvider extends ConnectionInfo implements OrgContext {
    private final TreeMap<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final TreeMap<String, EntityMetadata> columns = new TreeMap<String, EntityMetadata>(String.CASE_INSENSITIVE_ORDER);
    private final ResultStore resultStore = new ResultStore();
    private final DataTypeResolver dataTypeResolver = new DataTypeResolver();
    private final ConnectionHandle handle = new ConnectionHandle(this);

    MetadataProvider() {
        super(null);
        setProperty("DefaultPrecision", "auto"); // the default: the organization's pricing precision
    }

    boolean getBoolean(String name, boolean defaultValue) {
        return StringUtils.toBoolean(getProperty(name), defaultValue);
    }

    int getInt(String name, int defaultValue) {
        return StringUtils.toInt(getProperty(name), defaultValue);
    }

    String getSetting(String name) {
        return settings.get(name);
    }

    void putSetting(String value, String name) {
        settings.put(name, value);
    }

    ConnectionHandle getConnectionHandle() {
        return handle;
    }

    ResultStore getResultStore() {
        return resultStore;
    }

    DataTypeResolver getDataTypeResolver() {
        return dataTypeResolver;
    }

    String getCatalog() {
        return StringUtils.defaultIfEmpty(getProperty("catalog"), "CData");
    }

    String getSchema() {
        return StringUtils.defaultIfEmpty(getProperty("schema"), "DynamicsCRM");
    }

    /** The columns of the table (or view), loaded from the service once and kept; refresh loads them again. */
    EntityMetadata getColumns(String catalog, String schema, String table, boolean refresh) throws DialectException {
        EntityMetadata md = refresh ? null : columns.get(table);
        if (md == null) {
            LoadRequest request = new LoadRequest(this);
            request.setProperty("Table", table);
            new CrmTableMetadataProvider().persistSession(request);
            md = new EntityMetadata();
            for (AttributeRecord row : request.getRows()) {
                java.util.Map<String, String> values = new java.util.LinkedHashMap<String, String>();
                String[] names = row.getNames();
                for (int i = 0; i < names.length; i++) {
                    values.put(names[i], row.get(names[i]));
                }
                md.addRow(new AttributeMetadata(getCatalog(), getSchema(), table, values));
            }
            columns.put(table, md);
        }
        return md;
    }

    /** The settings a query of the statement is built with: pagesize (the connection's, 50 by default). */
    AttributeRecord getQueryOptions(ColumnSet statement) {
        AttributeRecord options = new PropertyBag();
        options.set(SettingNames.PAGE_SIZE, String.valueOf(getInt(SettingNames.PAGE_SIZE, 50)));
        return options;
    }

    /** The columns of the statement's table, keyed by its name (and alias) in lower case. */
    java.util.Hashtable loadMetadata(ColumnSet statement) throws DialectException {
        java.util.Hashtable tables = new java.util.Hashtable();
        TableName t = statement.getTableName();
        EntityMetadata md = getColumns(t.getCatalog(), t.getSchema(), t.getName(), false);
        tables.put(t.getName().toLowerCase(), md);
        if (t.hasAlias()) {
            tables.put(t.getAlias().toLowerCase(), md);
        }
        return tables;
    }

    EntityMetadata loadMetadata(String catalog, String schema, String entityName) throws DialectException {
        return getColumns(catalog, schema, entityName, false);
    }

    /** The columns of the entity (or view), as getColumns. */
    EntityMetadata getEntity(String catalog, String schema, String name) throws ParseException {
        try {
            return getColumns(catalog, schema, name, false);
        } catch (DialectException e) {
            throw BaseFetchLoader.narrow(e);
        }
    }

    /** The query context of the connection's operations. */
    QueryContext getQueryContext(Object scope) {
        return ConnectionUtil.createQueryContext(this);
    }

    /** The columns of the query's entities (FROM table and joined tables), by lower-case name. */
    java.util.Hashtable<String, EntityMetadata> loadDependencies(QueryRequest query) throws DialectException {
        java.util.Hashtable<String, EntityMetadata> entities = new java.util.Hashtable<String, EntityMetadata>();
        entities.put(query.getFromTable().toLowerCase(), getColumns(null, null, query.getFromTable(), false));
        for (int i = 0; i < query.getLinkEntities().size(); i++) {
            String name = query.getLinkEntities().get(i).getEntity().getName();
            entities.put(name.toLowerCase(), getColumns(null, null, name, false));
        }
        return entities;
    }

    /** The folder of the schema files. */
    String getLocation() {
        return getProperty("Location");
    }

    java.util.Locale getLocale() {
        return java.util.Locale.getDefault();
    }

    /** The table (entity) of that name, when the organization has one (RetrieveEntity). */
    ViewCatalog getViewCatalog(String catalog, String schema, String name) throws ParseException {
        ViewCatalog views = new ViewCatalog();
        QueryContext context = ConnectionUtil.createQueryContext(this);
        AttributeRecord p = new PropertyBag();
        SessionHelper.apply(this, p, SessionHelper.DEFAULT_OPTIONS);
        p.set(FieldNames.ENDPOINT, context.getEndpoint());
        p.set(FieldNames.ENTITY_NAME, EntityNames.resolve(name));
        AttributeRecord[] rows;
        try {
            rows = new LoadRequest(this).query(context.getLookupStrategy(), p);
        } catch (ParseException e) {
            if ("-2147217150".equals(e.getCode())) { // the entity does not exist
                return views;
            }
            throw e;
        }
        for (int i = 0; rows != null && i < rows.length; i++) {
            java.util.List filters = java.util.Arrays.asList("IsStandardTable", String.valueOf(!StringUtils.toBoolean(rows[i].get("iscustomentity"), false)),
                    "Description", rows[i].get("description"));
            views.add(new SavedView(getCatalog(), getSchema(), rows[i].get("logicalname"), "TABLE", rows[i].get(FieldNames.DISPLAY_NAME),
                    rows[i].get("description"), false, filters));
        }
        return views;
    }
}
