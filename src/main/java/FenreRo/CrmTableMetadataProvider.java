/*
 * Builds the column rowset for a table or saved view and writes each column as a row of properties
 * into the inherited request. persistSession reads connection flags into fields, then chooses
 * between two paths. For a saved view, addViewColumns resolves the view's fetchxml or columnset
 * against per-entity column metadata. For a table, collectColumns runs the metadata query with
 * this object as listener; addRecord gathers the attribute records into attributes, key records
 * first. Those records are then converted to descriptors, filtered, sorted and emitted. The flags
 * and the attributes vector are shared state, so persistSession must set them before
 * collectColumns reads them.
 */
package FenreRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of the QueryListener interface for tables.
 *
 */
public class CrmTableMetadataProvider extends BaseFetchLoader
implements QueryListener, RowSet {

    /**
     * Entity names whose PartyList columns get ExternalKeyName "addressused" when the rows are
     * written in collectColumns.
     */
    private static final String[] ACTIVITY_ENTITIES = new String[] {"Appointment", "Email", 
                "Fax", "Letter", "PhoneCall", "CampaignActivity", "CampaignResponse", 
                "RecurringAppointmentMaster", "ServiceAppointment"};

    /** The metadata entries are stored in a vector of attribute records */
protected Vector attributes = new Vector();
/**
 * Re-read on every persistSession call; when set, the display name is preferred over the schema
 * name when naming columns, and the primary key keeps that name instead of becoming "Id".
 */
private boolean useDisplayNames = false;
private boolean useSchemaNames = false;
    /**
     * Selects StringUtils.toSimpleName instead of toColumnName when turning the chosen attribute
     * name into the column name.
     */
    private boolean useSimpleNames = false;
/**
 * When false, lookup, owner and customer attributes whose chosen name ends with "name" are skipped
 * in collectColumns.
 */
private boolean getLookupFields = true;
/**
 * When true, persistSession forces getLookupFields off, whatever the getlookupfields property
 * says.
 */
private boolean normalizeSchema = false;

/**
 * Reports no server version; every call returns the empty string.
 */
@Override
public String getServerVersion() {
    return "";
}

    /**
     * Load the column metadata of the requested table or view.
     */
    @Override
    public void persistSession(ExecuteRequest request)
        throws DialectException
    {
        initialize(request);
        checkSession();

        // The table name is checked as required before any connection flags are read or metadata
        // is queried.
        FieldNames.checkRequired("Table", request.getTableName());

        // Each flag is re-read from the connection on every call. All default to false except
        // getlookupfields, which defaults to true.
        useDisplayNames = StringUtils.toBoolean(connection.getProperty("useDisplayNames"), false);
        useSchemaNames = StringUtils.toBoolean(connection.getProperty("useSchemaNames"), false);
        useSimpleNames = StringUtils.toBoolean(connection.getProperty("usesimplenames"), false);

        getLookupFields = StringUtils.toBoolean(connection.getProperty("getlookupfields"), true);
        normalizeSchema = StringUtils.toBoolean(connection.getProperty("normalizeschema"), false);
        // This runs after getLookupFields is read, so normalizeschema overrides it; reversing the
        // two steps would let getlookupfields win.
        if (normalizeSchema) {
            getLookupFields = false;
        }

        boolean isView = false;
        try {
            // The request's "table" property is looked up as a saved object. Only an object whose
            // type equals "VIEW" ignoring case takes the view path; a null result or any other
            // type falls through to collectColumns. A DialectException from either path goes to
            // translateException.
            SavedView sv = MetadataLookup.lookupView(request, request.getProperty("table"), true);
            if (sv != null)
                isView = StringUtils.equalsIgnoreCase(sv.getType(), "VIEW");
        if (isView)
            addViewColumns(sv); 
        else
            collectColumns(request, queryBuilder, false);
        } catch(DialectException e) {
            translateException(e);
        }
    }

    /**
     * Populate "Columns" rowset
     */
    private void collectColumns(ExecuteRequest executeRequest, QueryContext queryBuilder, boolean getDefaultColumns)
    throws DialectException
    {

        attributes.clear();

        // The raw table name is kept for the activity-entity check later, while the entity set
        // name stored in requestProperties drives the listmember and campaignitem special cases.
        String entityName = executeRequest.getProperty("Table");

        requestProperties.setProperty("entityset", entityNames.toEntitySetName(entityName));

        boolean isListMember = requestProperties.getProperty("entityset").equals("listmember");
        boolean isCampaignItem = requestProperties.getProperty("entityset").equals("campaignitem");

        attributes.clear();
        // Passes this object as the listener, so addRecord fills attributes during execute; the
        // loop below depends on that order, with key records at the front.
        executeRequest.execute(queryBuilder.getQuery(), requestProperties, this);

        DataTypeResolver resolver = connection.getDataTypeResolver();
        Vector dbColumns = new Vector();
        for (int i = 0; i < attributes.size(); i++) {
            ColumnDescriptor dbColumn = new ColumnDescriptor();
            AttributeRecord av = (AttributeRecord)attributes.elementAt(i);
            String dataSourceType = av.getValue("type");

            // Name choice falls back in steps: display name (if enabled), then schema name, then
            // internalname. For example, a blank display name and schema name "AccountId" yield
            // "AccountId".
            String crmName = null;
            if (useDisplayNames) {
                crmName = StringUtils.trim(av.getValue(FieldNames.DISPLAY_NAME));
                if (StringUtils.isEmpty(crmName)) {
                    crmName = StringUtils.trim(av.getValue(FieldNames.SCHEMA_NAME));
                }
            } else {
                crmName = StringUtils.trim(av.getValue(FieldNames.SCHEMA_NAME));
            }
            if (StringUtils.isEmpty(crmName)) {
                crmName = av.getValue("internalname");
            }
            // With lookup fields disabled, a "lookup", "owner" or "customer" attribute (ignoring
            // case) named, for example, "owneridname" is dropped. The endsWith test is
            // case-sensitive, so "OwnerIdName" would be kept.
            if (!getLookupFields && (dataSourceType.equalsIgnoreCase("lookup") || 
                dataSourceType.equalsIgnoreCase("owner") || 
                dataSourceType.equalsIgnoreCase("customer")) && crmName.endsWith("name")) {
                continue;
            }

            dbColumn.displayName = av.getValue(FieldNames.DISPLAY_NAME);
            dbColumn.customizable = av.getValue("isCustomizable");
            dbColumn.customAttribute = av.getValue("isCustomAttribute");
            dbColumn.format = av.getValue(FieldNames.FORMAT);
            dbColumn.insertable = av.getValue(FieldNames.IS_VALID_FOR_CREATE);
            dbColumn.updateable = av.getValue(FieldNames.IS_VALID_FOR_UPDATE);
            dbColumn.requiredLevel = av.getValue(FieldNames.REQUIRED_LEVEL);
            // Every descriptor starts with isKey "false"; sortColumns calls isKey.equals and
            // depends on it being set.
            dbColumn.isKey = "false";
            String dataType = "";

            String mappingAttributeName = av.getValue("mappingattribute");
            // An empty mappingattribute marks a regular attribute; any value routes the record to
            // the pseudo column branch below.
            if (StringUtils.isEmpty(mappingAttributeName)) {
                // check the key property loaded from metadata first
                if (!StringUtils.equalsIgnoreCase(av.getValue("key"), "true") || isListMember || isCampaignItem) {

                    // Customer columns are writable and not generated. Lookup, Uniqueidentifier,
                    // Owner, Status and State columns are writable but flagged as generated. All
                    // other types take readonly from the metadata. The comparisons here are
                    // case-sensitive.
                    if (dataSourceType.equals("Customer")) {
                        dbColumn.readOnly = "false";
                        dbColumn.dbGenerated = "false";
                    } else if (dataSourceType.equals("Lookup") ||
                        dataSourceType.equals("Uniqueidentifier") ||
                        dataSourceType.equals("Owner") ||
                        dataSourceType.equals("Status") ||
                        dataSourceType.equals("State"))
                    {
                        dbColumn.readOnly = "false";
                        dbColumn.dbGenerated = "true";  
                    } else {
                        dbColumn.readOnly = av.getValue("readonly"); 
                    }
                } else { // primary key of the table 
                    // The primary key is renamed "Id" unless display or schema names are
                    // requested. internalName is set here so the internalname fallback below
                    // leaves it as "Id".
                    if (!useDisplayNames && !useSchemaNames) { 
                        crmName = "Id";
                        dbColumn.internalName = "Id";
                    }
                    dbColumn.isKey = "true";  
                    dbColumn.readOnly = "false";  
                }

                if (useSimpleNames) {
                    dbColumn.columnName = StringUtils.toSimpleName(crmName);
                } else {
                    dbColumn.columnName = StringUtils.toColumnName(crmName);
                }
                dbColumn.sourceColumnName = av.getValue("datasourcecolumnname");
            
                if (StringUtils.isEmpty(dbColumn.internalName)) {
                    dbColumn.internalName = av.getValue("internalname");
                }
                
                // Without the cache, picklist, status and state columns are reported as "int";
                // otherwise the type comes from getDataTypeName using the source type and format.
                if (!useCache && (StringUtils.equalsIgnoreCase("picklist", dataSourceType) || 
                    StringUtils.equalsIgnoreCase("status", dataSourceType) || StringUtils.equalsIgnoreCase("state",
                    dataSourceType))) {
                    dataType = "int";
                } else {
                    dataType = getDataTypeName(dataSourceType, dbColumn.format);
                }
                dbColumn.dataTypeName = dataType;
                dbColumn.dataSourceType = dataSourceType;

                dbColumn.description = av.getValue("description");

                dbColumn.referenceName = av.getValue("referencename");
                dbColumn.values = av.getValue("values");
                dbColumn.scale = av.getValue("scale");
                dbColumn.precision = av.getValue("precision");

                // Money and Decimal fall back to scale "2" when the metadata has none;
                // setColumnSize then resolves size, precision and scale together.
                if (dataSourceType.equals("Money") || dataSourceType.equals("Decimal")) {
                    setColumnSize(dbColumn, resolver, dataType, null, dbColumn.precision, 
                        StringUtils.isEmpty(dbColumn.scale) ? "2" : dbColumn.scale);
                } else if (dataSourceType.equals("Float") || dataSourceType.equals("Double") ||
                        dataSourceType.equals("Integer") || dataSourceType.equals("BigInt")) {
                    setColumnSize(dbColumn, resolver, dataType, null, dbColumn.precision, null);
                } else if (dataSourceType.equals("Picklist") || dataSourceType.equals("Status") ||
                                dataSourceType.equals("State")) {
                    // option set columns keep their size unset
                } else if (dataSourceType.equals("Lookup") || 
                        dataSourceType.equals("Owner") || dataSourceType.equals("Customer")) {
                    // A lookup column whose generated name ends with "_Name" is given size "255".
                    // Otherwise the metadata size is used only when it parses above 0; "0", an
                    // empty value or non-numeric text passes null so the resolver supplies its own
                    // size.
                    if (!dbColumn.columnName.endsWith("_Name")) {
                        String size = av.getValue("size");
                        if (StringUtils.toInt(size, 0) > 0) {
                            setColumnSize(dbColumn, resolver, dataType, size, null, null);
                        } else {
                            setColumnSize(dbColumn, resolver, dataType, null, null, null);
                        }
                    } else {
                        setColumnSize(dbColumn, resolver, dataType, "255", null, null);
                    }
                } else {
                    String size = av.getValue("size");
                    if (StringUtils.toInt(size, 0) > 0) {
                        setColumnSize(dbColumn, resolver, dataType, size, null, null);
                    } else {
                        setColumnSize(dbColumn, resolver, dataType, null, null, null);
                    }
                }
            
                dbColumn.referenceTo = av.getValue(FieldNames.REFERENCE_TO);

                // dateTimeBehavior is recorded only for datetime columns, and only those can later
                // set useIndependentTime.
                if (StringUtils.equalsIgnoreCase(dataSourceType, "datetime")) {
                    dbColumn.dateTimeBehavior = av.getValue(FieldNames.DATE_TIME_BEHAVIOR);
                }

                // The base key kept here lets filterLookupColumns drop this column when no loaded
                // column has that source name.
                if (StringUtils.toBoolean(av.getValue(FieldNames.IS_ONE_TO_MANY), false)) {
                    dbColumn.oneToMany = true;
                    dbColumn.baseKey =   av.getValue(FieldNames.BASE_KEY);
                }
            }
            else { // pseudo column
                // Pseudo columns use the source type as their data type for sizing, and take their
                // size from MAPPED_SIZE rather than "size".
                dbColumn.isKey = "false";
                dbColumn.readOnly = "False";
                dbColumn.pseudoColumn = "False";
                dbColumn.dataSourceType = av.getValue("type");
                dbColumn.values = av.getValue("values");
                dbColumn.description = av.getValue("description");
                String size = av.getValue(FieldNames.MAPPED_SIZE);
                if (StringUtils.toInt(size, 0) > 0) {
                    setColumnSize(dbColumn, resolver, dbColumn.dataSourceType, size, null, null);
                } else {
                    setColumnSize(dbColumn, resolver, dbColumn.dataSourceType, null, null, null);
                }
                dbColumn.dataTypeName = getDataTypeName(dbColumn.dataSourceType, dbColumn.format);
                if (useSimpleNames) {
                    dbColumn.columnName = StringUtils.toSimpleName(crmName);
                } else {
                    dbColumn.columnName = StringUtils.toColumnName(crmName);
                }

                if (StringUtils.isEmpty(dbColumn.internalName)) {
                    dbColumn.internalName = av.getValue("internalname");
                }

                StringBuilder multiAttributeSplit = new StringBuilder();
                // The pieces returned by StringUtils.split are rejoined with single ";" separators
                // and no trailing one. The same string becomes both mappingAttribute and
                // sourceColumnName.
                String[] mappingAttributes = StringUtils.split(mappingAttributeName, true, ";");
                for (int j = 0; j < mappingAttributes.length; j++) {
                    multiAttributeSplit.append(mappingAttributes[j]);
                    if (j + 1 < mappingAttributes.length) {
                        multiAttributeSplit.append(";");
                    }
                }
                dbColumn.mappingAttribute = multiAttributeSplit.toString();
                dbColumn.sourceColumnName = multiAttributeSplit.toString();
            }

            // References is copied only when non-empty; later rows omit the property when it is
            // empty.
            if (!StringUtils.isEmpty(av.getValue("References"))) {
                dbColumn.references = av.getValue("References");
            }

            dbColumns.addElement(dbColumn);
        }
        // Filtering runs before sorting, so one-to-many columns without their base key never reach
        // the ordering step. Sorting puts key columns first, each group ordered by name.
        dbColumns = sortColumns(filterLookupColumns(dbColumns));

        // The synthetic key is inserted at index 0 after sorting, so it precedes every other
        // column. It combines listid and entityid, as its combineKeys and description state.
        if (isListMember) {
            ColumnDescriptor idColumn = new ColumnDescriptor();
            idColumn.isKey = "true";
            idColumn.columnName = "Id";
            idColumn.dataTypeName = "string";
            idColumn.dataSourceType = "Uniqueidentifier";
            idColumn.internalName = "id";  
            idColumn.sourceColumnName = "listmemberid";
            idColumn.referenceName = "id";
            idColumn.combineKeys = "listid,entityid";
            idColumn.combineTypes = "Lookup,Lookup";
            idColumn.description = "This is the combined primary key. The format is listid#id|entityid#id." 
                + " For instance, \"A6BFB396-25C8-E211-B712-000C29CEC65F|0C5BA23B-EDDE-E211-9C53-000C29CE15AD\"";
            idColumn.readOnly = "true";
            idColumn.columnSize = "114";
            dbColumns.insertElementAt(idColumn, 0); 
        }

        // Same idea as the listmember key, but the second combined part is typed "string" rather
        // than "Lookup".
        if (isCampaignItem) {
            ColumnDescriptor idColumn = new ColumnDescriptor();
            idColumn.isKey = "true";
            idColumn.columnName = "Id";  
            idColumn.dataTypeName = "string";
            idColumn.dataSourceType = "Uniqueidentifier";
            idColumn.sourceColumnName = "campaignitemid";  // display column name
            idColumn.internalName = "id";  // the real column name to be queried
            idColumn.referenceName = "id"; // reference name
            idColumn.combineKeys = "campaignid,entityid";  // combined keys
            idColumn.combineTypes = "Lookup,string"; //data types for combined keys
            idColumn.description = "This is the combined primary key. The format is campaignid#id|entityid." 
                + " For instance, \"A6BFB396-25C8-E211-B712-000C29CEC65F|0C5BA23B-EDDE-E211-9C53-000C29CE15AD\"";
            idColumn.readOnly = "true";
            idColumn.columnSize = "114";
            dbColumns.insertElementAt(idColumn, 0); 
        }

        // now startt adding the rows
        String pseudoColumnsConfig = connection.getProperty("pseudocolumns");
        for (int i = 0; i < dbColumns.size(); i++) {
            ColumnDescriptor dbColumn = (ColumnDescriptor)dbColumns.elementAt(i);
            // campaignid and listid get the same column size as the synthetic combined Id column
            // of their entity.
            if (isCampaignItem && StringUtils.equalsIgnoreCase(dbColumn.sourceColumnName, "campaignid")) {
                dbColumn.columnSize = "114";
            } else if (isListMember && StringUtils.equalsIgnoreCase(dbColumn.sourceColumnName, "listid")) {
                dbColumn.columnSize = "114";
            }
            // only expose pseudo columns to users if "pseudocolumns=*=*" property is set 
            if ((StringUtils.isEmpty(pseudoColumnsConfig) || !StringUtils.equalsIgnoreCase(pseudoColumnsConfig, "*=*")) 
                && StringUtils.toBoolean(dbColumn.pseudoColumn, false)) {
                continue;
            }

            // Each property is put for the current row, with nulls mapped to "" for most fields,
            // and addRow then commits the row. So every put for a column must come before its
            // addRow.
            request.put("ColumnName", (dbColumn.columnName == null ? "" : dbColumn.columnName));
            request.put("internalcolumnname", (dbColumn.internalName == null ? "" : dbColumn.internalName));  
            request.put("DataTypeName", (dbColumn.dataTypeName == null ? "" : dbColumn.dataTypeName));
            request.put("DataSourceDataType", (dbColumn.dataSourceType == null ? "" : dbColumn.dataSourceType));
            request.put("Description", (dbColumn.description == null ? "" : dbColumn.description));
            request.put("IsReadOnly", (dbColumn.readOnly == null ? "" : dbColumn.readOnly));
            request.put("IsOwnedByDB", (dbColumn.isKey == null ? "" : dbColumn.isKey));
            request.put("IsDBGenerated", dbColumn.dbGenerated);
            if (StringUtils.toBoolean(dbColumn.pseudoColumn, false)) {
                request.put("IsPseudoColumn", "True");
            } else {
                request.put("IsPseudoColumn", "False");
            }
            request.put("crmdisplayname", dbColumn.displayName);

            request.put("referenceTo", (StringUtils.isEmpty(dbColumn.referenceTo) ? "" : dbColumn.referenceTo)); 
            request.put("Values", (dbColumn.values == null ? "" : dbColumn.values));
            request.put("NumericScale", (dbColumn.scale == null ? "" : dbColumn.scale));
            request.put("ColumnSize", (dbColumn.columnSize == null ? "" : dbColumn.columnSize));
            request.put("NumericPrecision", (dbColumn.precision == null ? "" : dbColumn.precision));
            request.put("IsKey", (dbColumn.isKey == null ? "" : dbColumn.isKey));
            request.put("referenceName", dbColumn.referenceName);
            request.put("extraCombineKey", (dbColumn.combineKeys == null ? "" : dbColumn.combineKeys));
            request.put("extraCombineType", (dbColumn.combineTypes == null ? "" : dbColumn.combineTypes));

            request.put("SourceColumnName", (dbColumn.sourceColumnName == null ? "" : dbColumn.sourceColumnName)); 
            // StringUtils.contains checks the raw table name against ACTIVITY_ENTITIES; the source
            // type is matched ignoring case.
            if (StringUtils.contains(ACTIVITY_ENTITIES, entityName) && StringUtils.equalsIgnoreCase(dbColumn.dataSourceType, "PartyList")) {
                request.put("ExternalKeyName", "addressused");
            }

            // Key columns are never nullable here. A non-key column is nullable unless its
            // nullable field equals "false" ignoring case, so a null field counts as nullable.
            if (!StringUtils.toBoolean(dbColumn.isKey, false) && !StringUtils.equalsIgnoreCase(dbColumn.nullable, "false")) {
                request.put("IsNullable", "True");
            } else {
                request.put("IsNullable", "False");
            }

            if (!StringUtils.isEmpty(dbColumn.mappingAttribute)) {
                request.put("MappingAttribute", dbColumn.mappingAttribute);
            }

            // Only the TimeZoneIndependent and DateOnly behaviors (ignoring case) mark a column as
            // time-zone independent; other behaviors add neither property.
            if (!StringUtils.isEmpty(dbColumn.dateTimeBehavior) && (StringUtils.equalsIgnoreCase(dbColumn.dateTimeBehavior,
                            "TimeZoneIndependent") || StringUtils.equalsIgnoreCase(dbColumn.dateTimeBehavior, "DateOnly"))) {
                request.put("useIndependentTime", "True");
                request.put("SystemDataType", "TimeZoneIndependent");
            }

            if (!StringUtils.isEmpty(dbColumn.references)) {
                request.put("References", dbColumn.references);
            }

            if (dbColumn.oneToMany) {
                request.put(FieldNames.IS_ONE_TO_MANY, "true");
                request.put(FieldNames.BASE_KEY, dbColumn.baseKey);
            }

            request.put("BaseCatalogName", connection.getCatalog());
            request.put("BaseSchemaName", connection.getSchema());

            request.put("IsCustomizable", dbColumn.customizable);
            // A missing or unparsable customAttribute counts as false, so the column is reported
            // as standard.
            request.put("IsStandardColumn", StringUtils.toBoolean(dbColumn.customAttribute, false) ? "false" : "true");
            request.put("IsInsertable", StringUtils.toBoolean(dbColumn.insertable, false) ? "true" : "false");
            request.put("IsUpdateable", StringUtils.toBoolean(dbColumn.updateable, false) ? "true" : "false");
            // Only the requiredLevel "ApplicationRequired" (ignoring case) makes a column
            // required; any other level, or none, gives "false".
            request.put("IsRequired", StringUtils.equalsIgnoreCase(dbColumn.requiredLevel, "ApplicationRequired") ? "true" : "false");
            // Only the column whose internal name is "modifiedon" is flagged as the time-check
            // column.
            if (StringUtils.equalsIgnoreCase(dbColumn.internalName, "modifiedon")) { 
                request.put("IsTimeCheckColumn", "true");
                request.put("CanOrderTimeCheckColumn", "true"); 
            } else {
                request.put("IsTimeCheckColumn", "false");
                request.put("CanOrderTimeCheckColumn", "false"); 
            }
            request.addRow();
        }

        // The CallerId pseudo column is appended after all table columns, only when the property
        // is exactly "*=*", and it is committed through addKeyedRow instead of addRow.
        if (pseudoColumnsConfig != null && pseudoColumnsConfig.equals("*=*")) {
            request.put("ColumnName", "CallerId");
            request.put("InternalColumnName", "CallerId");
            request.put("OriginalName", "CallerId");
            request.put("IsKey", "false");
            request.put("DataTypeName", "String");
            request.put("DataSourceDataType", "String");
            request.put("IsReadOnly", "false");
            request.put("Normalized", "false");
            request.put("Description",
                    "Set the Caller Id to impersonate another user when making calls to Dynamics CRM. The specified user must have sufficient security privileges to make the request.");
            request.put("IsNullable", "true");
            request.put("IsPseudoColumn", "True");
            request.put("BaseCatalogName", connection.getCatalog());
            request.put("BaseSchemaName", connection.getSchema());
            request.put("IsCustomizable", "false");
            request.put("IsStandardColumn", "false");
            request.put("IsTimeCheckColumn", "false");
            request.put("CanOrderTimeCheckColumn", "false"); 
            request.addKeyedRow("CallerId", "CallerId"); 
        }
    }

    /**
     * For "string" (ignoring case), the given size is stored as-is, so it may be null. Other types
     * go through the resolver, whose result overwrites columnSize, precision and scale on the
     * descriptor. Any exception is rethrown through ExceptionWrapper.wrap.
     */
    private void setColumnSize(ColumnDescriptor dbColumn, DataTypeResolver resolver, 
                String dataType, String size, String precision, String scale) 
    throws DialectException
    {
        if (StringUtils.equalsIgnoreCase(dataType, "string")) {
            dbColumn.columnSize = size;
        } else {
            try {
                TypePrecision pinfo = resolver.resolve(TypeMapper.toTypeCode(dataType), size, precision, scale);
                dbColumn.columnSize = (Converters.INT_TO_STRING.convert(Integer.valueOf(pinfo.size)));
                dbColumn.precision = (Converters.INT_TO_STRING.convert(Integer.valueOf(pinfo.precision)));
                dbColumn.scale = (Converters.INT_TO_STRING.convert(Integer.valueOf(pinfo.scale)));
            } catch (Exception e) {
                throw ExceptionWrapper.wrap(e);
            }
        }
    }

    /* 
     * add view columns 
     */
    private void addViewColumns(SavedView sv) throws DialectException {
        // fetchxml takes precedence. A columnset is used only when it is non-empty and
        // returntypecode is present and not "none". When neither applies, fields stays null and no
        // rows are added.
        EntityMetadata fields = null;
        String fetchXml = sv.getProperty("other:fetchxml");
        if (!StringUtils.isEmpty(fetchXml)) { // fetchxml is provided for view definition
            fields = parseFetchXml(fetchXml);
        } else { // columnset is provided for view definition
            String columnSet = sv.getProperty("other:columnset");
            String primaryEntity = sv.getProperty("other:returntypecode");
            if (!(StringUtils.isEmpty(columnSet) || 
                StringUtils.equalsIgnoreCase(primaryEntity, "none"))) {
                if (!StringUtils.isEmpty(primaryEntity))
                    fields = loadColumnSet(columnSet, primaryEntity); // load the fields
            }
        }
        if (fields == null) return;
        // Collects each column name that occurs more than once among the view's fields; each name
        // is recorded once because later repeats are skipped by the contains check.
        Vector duplicateNames = new Vector();
        for (int i = 0; i < fields.size() - 1; i++) {
            String columnName = ((ColumnMapping)fields.getRow(i)).getName();
            if (duplicateNames.contains(columnName)) continue;
            for (int j = i + 1; j < fields.size(); j++) {
                if (columnName.equals(((ColumnMapping)fields.getRow(j)).getName())) {
                    duplicateNames.add(columnName);
                    break;
                }
            }
        }
        // Every stored property is copied first, and the explicit puts that follow set the
        // standard keys afterwards.
        for (int i = 0; i < fields.size(); i++) {
            ColumnMapping field = (ColumnMapping)fields.getRow(i);
            String[] names = field.getPropertyNames();
            for (int j = 0; j < names.length; j++) {
                if (StringUtils.equalsIgnoreCase(names[j], "internalcolumnname")) {
                    // A key column exposes its sourcecolumnname as the internal column name
                    // instead of its own internalcolumnname.
                    if (field.isKey()) {
                        request.put(names[j], field.getProperty("sourcecolumnname")); 
                    } else {
                        request.put(names[j], field.getProperty(names[j]));
                    }       
                } else {
                    request.put(names[j], field.getProperty(names[j]));
                }
            }
            // prefix duplicated column names with the capitalized entity name
            request.put("ColumnName", duplicateNames.contains(field.getName()) ?
                       field.getEntityName().substring(0, 1).toUpperCase() + 
                       field.getEntityName().substring(1) + field.getName() : field.getName());
            request.put("IsKey", field.isKey() ? "true" : "false");
            request.put("DataTypeName", TypeMapper.toTypeName(field.getDataType()));
            request.put("Description", field.getDescription());
            request.put("IsNullable", field.isNullable() ? "true" : "false");
            // View columns are all reported read-only, whatever the underlying column allows.
            request.put("IsReadOnly", "true");
            request.put("ColumnSize", field.getColumnSize() + "");
            request.put("NumericPrecision", field.getPrecision() + "");
            request.put("NumericScale", field.getScale() + "");
            request.put("IsOwnedByDB", field.isOwnedByDB() ? "true" : "false");
            request.put("IsDBGenerated", field.isDBGenerated() ? "true" : "false");
            if (field.isKey()) {   // if key column
                request.put("internalcolumnname", field.getProperty("sourcecolumnname")); 
            } else {
                request.put("internalcolumnname", field.getProperty("internalcolumnname")); 
            }        
            request.put("SourceColumnName", field.getProperty("SourceColumnName"));  
            request.put("extraCombineType", field.getProperty("extraCombineType"));
            request.put("extraCombineKey", field.getProperty("extraCombineKey"));
            request.put("referenceName", field.getProperty("referenceName"));
            request.put("crmdisplayname", field.getProperty("crmdisplayname"));
            request.put("referenceTo", field.getProperty("referenceTo"));
            request.put("Values", field.getProperty("Values"));
            request.put("MappingAttribute", field.getProperty("MappingAttribute"));
            request.put("useIndependentTime", field.getProperty("useIndependentTime"));
            request.put("OriginalName", field.getProperty("OriginalName"));
            request.put("BaseCatalogName", connection.getCatalog());
            request.put("BaseSchemaName", connection.getSchema());
            request.addRow();
        }
    }

    /* parse fetchxml to get the metadata of its columns */
    private EntityMetadata parseFetchXml(String fetchXml) throws DialectException {
        // collectFetchColumns fills tables with entity name to field names. For each entity, its
        // column metadata is indexed by SourceColumnName. Rows are added in the order the fetchxml
        // lists the fields, and names with no metadata are dropped. Hashtable key order is
        // unspecified, so the order of entities is not fixed.
        Hashtable tables = new Hashtable();
        CreateSchemaCommand.collectFetchColumns(fetchXml, tables);
        Enumeration keys = tables.keys();
        EntityMetadata md = new EntityMetadata();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            Vector crmFields = (Vector)tables.get(key);
            Hashtable fieldsHt = new Hashtable();
            EntityMetadata fields = connection.getColumns(null, null, key, false);
            for (int i = 0; i < fields.size(); i++) {
                fieldsHt.put(fields.getValue(i, "SourceColumnName"), fields.getRow(i));
            }
            for (int i = 0; i < crmFields.size(); i++) {
                String field = (String)crmFields.get(i);
                if (fieldsHt.containsKey(field)) md.addRow(fieldsHt.get(field));
            }
        }
        return md;
    }

    /* parse columnset to get fields info */
    private EntityMetadata loadColumnSet(String columnSet, String entityName) throws DialectException {
        // Uses the same lookup as parseFetchXml for a single entity. Fields named in the columnset
        // but missing from the entity's metadata are silently dropped.
        EntityMetadata fields = null;
        EntityMetadata md = new EntityMetadata();
        Hashtable fieldsHt = new Hashtable();
        fields = connection.getColumns(null, null, entityName, false);
        for (int i = 0; i < fields.size(); i++) {
            fieldsHt.put(fields.getValue(i, "SourceColumnName"), fields.getRow(i));
        }
        Vector crmFields = parseColumnSet(columnSet);
        for (int i = 0; i < crmFields.size(); i++) {
            String field = (String)crmFields.get(i);
            if (fieldsHt.containsKey(field)) md.addRow(fieldsHt.get(field));
        }
        return md;
    }

    /**
     * Filter out the lookup columns whose base key (in One-To-Many) is not loaded.
     */
    private Vector filterLookupColumns(Vector columns) {
        // Input order is kept. A one-to-many column survives only if some column's
        // sourceColumnName matches its base key ignoring case; every other column is kept
        // unchanged.
        Vector finalColumns = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            ColumnDescriptor c = (ColumnDescriptor)columns.get(i); 
            if (c.oneToMany) {
                // this is one2many lookup column
                String baseKey = c.baseKey;
                // check if its base key is loaded
                for (int j = 0; j < columns.size(); j++) { // search again
                    if (StringUtils.equalsIgnoreCase(baseKey, ((ColumnDescriptor)columns.get(j)).sourceColumnName)) {
                        finalColumns.add(c);
                        break;
                    }
                }
            } else {
                finalColumns.add(c);
            }
        }
        return finalColumns;
    }

    /**
     * Sort the columns
     */
    private Vector sortColumns(Vector oldColumns) {
        // This is an insertion sort by columnName, with separate lists for keys and non-keys.
        // String.compareTo is case-sensitive, so "B" sorts before "a". Equal names keep their
        // input order because insertion happens only on strictly smaller. For example, keys [Id]
        // and others [b, A] give [Id, A, b].
        Vector newColumnsVector = new Vector();
        Vector idColumns = new Vector();

        for (int i = 0; i < oldColumns.size(); i++) {
            ColumnDescriptor dbColumn = (ColumnDescriptor)oldColumns.elementAt(i);

            if (!dbColumn.isKey.equals("true")) {
                boolean found = false;
                for (int j = 0; j < newColumnsVector.size(); j++) {
                    ColumnDescriptor dbColumnForComparision = 
                        (ColumnDescriptor)newColumnsVector.elementAt(j);
                    if (dbColumn.columnName.compareTo(dbColumnForComparision.columnName) < 0) {
                        newColumnsVector.insertElementAt(dbColumn, j);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    newColumnsVector.add(dbColumn);
                }
            } else {
                // The empty-list case adds directly; the general loop below would also append it,
                // so both routes give the same result.
                if (idColumns.isEmpty()) {
                    idColumns.add(dbColumn);
                } else {
                    boolean found = false;
                    for (int j = 0; j < idColumns.size(); j++) {
                        ColumnDescriptor dbColumnForComparision = 
                            (ColumnDescriptor)idColumns.get(j);
                        if (dbColumn.columnName.compareTo(dbColumnForComparision.columnName) < 0) {
                            idColumns.insertElementAt(dbColumn, j);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        idColumns.add(dbColumn);
                    }
                }
            }
        }
        for (int i = 0; i < idColumns.size(); i++) {
            newColumnsVector.insertElementAt(idColumns.get(i), i);
        }                 
        return newColumnsVector;
    }

    /**
     * Collects an attribute record of the table. If the key property 
     * on the record is set to true, add the record to the front of 
     * the list.
     * 
     * @param av The attribute record.
     */
    @Override
    public void addRecord(AttributeRecord av)
    throws DialectException
    {
        // With several key records, each is inserted at index 0, so the last key received ends up
        // first.
        if (av.getValue("key") != null && av.getValue("key").toLowerCase().equals("true")) {
            attributes.insertElementAt(av, 0);
        } else {
            attributes.add(av);
        }
    }

    /**
     * Parse a columnset XML fragment into the names of its column elements.
     */
    public static Vector parseColumnSet(String columnSet) {
        // Walks the children of /columnset and reads the text of each "column" element. counter is
        // a 1-based index among column elements only, separate from i, so other element kinds in
        // between don't shift it. Children [column, other, column] read column[1] and column[2].
        // The navigator moves back to the parent after each read, so getChildName keeps indexing
        // the columnset's children.
        XmlNavigator xml = new XmlNavigator();
        xml.load(columnSet);
        String parent = "/columnset";
        xml.moveTo("/columnset");
    
        Vector fields = new Vector();
        int counter = 1;
        int children = xml.getChildCount();
        for (int i = 0; i < children; i++) {
            String childName = xml.getChildName(i);
            if (StringUtils.equalsIgnoreCase(childName, "column")) {  
                String child = parent + "/column[" + counter + "]"; 
                xml.moveTo(child);
                fields.add(xml.getText());
                counter++;
                xml.moveTo(parent);
            }
        }
        return fields;
    }

}
