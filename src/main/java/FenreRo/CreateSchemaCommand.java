package FenreRo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 
 * CreateSchemaCommand, create schema file according the table/query name.<br>
 * 
 * Input parameters:<br>
 * TableName - the name of view/table/saved query<br>
 * Location - the location of the resource schema file, if not set, the location of the connection is used<br>
 * Query - fetchxml or sql select query; if not provided, the saved query named by TableName is used, else the view definition<br>
 * Description - description written into the schema file<br>
 * filedata - schema content returned when it is written neither to a file nor to a stream<br>
 *
 */
public class CreateSchemaCommand extends BaseFetchLoader implements LoadableSource, RowSet {

  /**
   * Rows collected by collectResult for the saved-query lookup; fetchSavedQuery clears it before
   * each query.
   */
  private Vector results = new Vector();
  /**
   * Description of the last saved query read; used when the request gives no Description.
   */
  private String description = null;

  @Override
  public String getServerVersion() {
    return null;
  }

  /**
   * Create the schema file and write it to disk, stream or the request.
   * 
   * @param request
   * @throws ParseException
   */
  @Override
  public void persistSession(LoadRequest request) throws ParseException {
    initialize(request);
    checkSession();
    ((ConnectionInfo) request.getObject("connection")).setProperty("createschema", "CreateSchema");

    // Starts in the "ddl" stage; saveSchemaFile switches it to "diskio" only when writing to disk.
    setSetting("CreateSchema", "ddl");
    // execute sql statement
    try {
      // Parse failures from any schema path go through translateException.
      executeQuery(request);
    } catch (ParseException e) {
      translateException(e);
    }
  }

  
  /**
   * Collect result.
   * 
   * @param data
   * @throws ParseException
   *           the ParseException
   */
  @Override
  public void collectResult(PropertyBag data) throws ParseException {
    DataRow drow = ((ResultPropertyBag) data).getRow();
    results.add(drow);
  }

  /**
   * Execute the specific query to create schema file.
   * 
   * @param request request
   * @throws ParseException
   */
  private void executeQuery(LoadRequest request) throws ParseException {
    String tableName = request.getParameter("TableName");
    String query = request.getParameter("Query");

    String[] queryModel = null;
    QueryCommand queryCommand = null;

    // without a query, look for a saved query with the table name
    if (StringUtil.isEmpty(query)) {
      queryModel = fetchSavedQuery(tableName, request);
    } else if (query.startsWith("<fetch")) {
      queryModel = new String[] { query, "false" };
    } else {
      try {
        // Anything else must parse as SQL; parse errors are wrapped and rethrown.
        queryCommand = QueryCommand.parse(query);
      } catch (Exception e) {
        throw ExceptionWrapper.wrap(e);
      }
    }

    // no query found, then query the table/view schema
    if (queryModel == null && queryCommand == null) {
      ViewCatalog viewTable = connection.getViewCatalog(null, null, tableName);
      if (!viewTable.containsView(tableName))
        throw CrmException.create("There's no pre-defined query for '{0}'", 
            new Object[] {tableName});
      writeTableSchema(viewTable.getView(tableName), 
          request);
    } else if (queryCommand != null) {
      writeSqlSchema(tableName, queryCommand, request);
    } else {
      writeSchemaFromQuery(queryModel, request);
    }
  }

  /**
   * Write schema file by view/table name.
   * 
   * @param savedView to show info related with the view
   * @param request LoadRequest
   * @throws ParseException
   */
  private void writeTableSchema(SavedView savedView, LoadRequest request) throws ParseException {
    // Location is required only when writing to the file system. Without it the schema goes to the
    // stream, or to the filedata output.
    boolean writeToFileSystem = connection.getBoolean("WriteToFile", true);
    String location = request.getParameter("Location");
    OutputStream stream = (OutputStream) request.getObject("stream:FileStream");
    if (StringUtil.isEmpty(location)) {
      location = connection.getLocation();
      if (writeToFileSystem && StringUtil.isEmpty(location)) {
        throw ExceptionWrapper.wrap(new ErrorMessageBuilder(ErrorCategory.METADATA,
            "The connection property Location is required when using CreateSchema stored procedure!"));
      }
    }

    // build fetch xml
    String name = savedView.getName();
    // Selects every column of the table, so the generated fetchxml covers the whole entity.
    String selectSql = "select * from [" + name + "]";
    QueryRequest query;
    Hashtable dependencies = null;
    query = (QueryRequest) (QueryCommand.parse(selectSql)).getStatement();
    try {
      dependencies = connection.loadDependencies(query);
    } catch (Exception e) {
      throw ExceptionWrapper.wrap(e);
    }
    ArrayList schemaColumns = new ArrayList();
    // The dependencies table is keyed by lowercased entity name.
    copyColumns((EntityMetadata) dependencies.get(name.toLowerCase()), 
        schemaColumns);
    String fetchXml = fetchXmlBuilder.build(query, dependencies, 
        connection.getQueryContext(null), fetchOptions);
    // build sql schema
    String fullFileName = null;
    if (!StringUtil.isEmpty(location)) {
      fullFileName = StringUtil.combinePath(location, name + ".rsd");
    }
    String fileDescription = request.getParameter("Description");
    if (StringUtil.isEmpty(fileDescription)) {
      fileDescription = savedView.getProperty("Description");
    }
    // Tables count as standard unless the view says otherwise. Saved queries default to false, and
    // SQL schemas are always false.
    String schemaXml = buildSchemaFetchXml(name, fileDescription, StringUtil.toBoolean(
        savedView.getProperty("IsStandardTable"), true), schemaColumns, fetchXml);
    saveSchemaFile(writeToFileSystem, fullFileName, stream, schemaXml, 
        request);
  }

  /**
   * write schema based on query
   * 
   * @param queryModel
   * @param request
   * @throws ParseException
   */
  private void writeSchemaFromQuery(String[] queryModel, LoadRequest request) throws ParseException {
    // is fetchxml or column set
    if (queryModel.length == 2) {
      // is fetchxml
      String isStandard = queryModel[1];
      // Length 2 means {fetchxml, isManaged}. Length 3 means {columnSetXml, entity type,
      // isManaged}. Any other length writes nothing.
      writeSavedQuerySchema(queryModel[0], 
          StringUtil.toBoolean(isStandard, false), request);
    } else if (queryModel.length == 3) {
      writeFetchXmlSchema(queryModel[0], queryModel[1], 
          StringUtil.toBoolean(queryModel[2], false), request);
    }
  }

  /**
   * Write saved query schema for a request on savedquery.
   * 
   * @param fetchXml
   * @param isStandard
   * @param request
   * @throws ParseException
   */
  private void writeSavedQuerySchema(String fetchXml, boolean isStandard,
      LoadRequest request) throws ParseException {
    Hashtable linkedEntities = new Hashtable();
    // Fills linkedEntities with entity name mapped to a Vector of column names used in the
    // fetchxml.
    loadEntityNames(fetchXml, linkedEntities);

    ArrayList schemaColumns = new ArrayList();
    // copy the columns of each entity used in the fetchxml
    Enumeration keys = linkedEntities.keys();
    while (keys.hasMoreElements()) {
      EntityMetadata crmEntity = null;
      String entityName = (String) keys.nextElement();
      try {
        crmEntity = connection.getEntity(null, null, entityName);
      } catch (ParseException e) {
        // An entity named in the saved query that the connection cannot load fails the whole
        // schema, and the error names the saved query.
        throw CrmException.fromCause(e, "Missed the entity '{0}' for saved query '{1}'", 
            new Object[] {entityName, request.getParameter("TableName")});
      }
      copyMatchingColumns((Vector) linkedEntities.get(entityName), crmEntity, 
          schemaColumns);
    }

    String fileDescription = request.getParameter("Description");
    if (StringUtil.isEmpty(fileDescription))
      fileDescription = description;
    String tableName = request.getParameter("TableName");
    // write sql schema out
    String location = request.getParameter("Location");
    boolean writeToFileSystem = connection.getBoolean("WriteToFile", true);
    OutputStream stream = (OutputStream) request.getObject("stream:FileStream");
    if (StringUtil.isEmpty(location)) {
      location = connection.getLocation();
      if (writeToFileSystem && StringUtil.isEmpty(location)) {
        throw ExceptionWrapper.wrap(new ErrorMessageBuilder(
            "The connection property Location is required when using CreateSchema stored procedure!"));
      }
    }
    // The schema keeps the raw TableName. Only the file name below is cleaned.
    String schemaXml = buildSchemaFetchXml(tableName, fileDescription, isStandard, schemaColumns, fetchXml);
    // For the file name, ':' is removed and '/' becomes a space. For example "a:b/c" gives "ab
    // c.rsd".
    if (tableName.contains(":"))
      tableName = StringUtil.replace(tableName, ":", "");
    if (tableName.contains("/"))
      tableName = StringUtil.replace(tableName, "/", " ");
    String fullFileName = null;
    if (!StringUtil.isEmpty(location)) {
      fullFileName = StringUtil.combinePath(location, tableName + ".rsd");
    }
    saveSchemaFile(writeToFileSystem, fullFileName, stream, schemaXml,
        request);
  }


  /**
   * Write the sql schema for query command.
   * 
   * @param tableName TableName for the schema file name
   * @param queryCommand query command
   * @param request
   * @throws ParseException
   */
  private void writeSqlSchema(String tableName, QueryCommand queryCommand, LoadRequest request)
      throws ParseException {
    // load sql columns
    EntityCollection statement = queryCommand.getStatement();
    // Only SELECT-style statements carry the columns and FROM table needed here.
    if (statement == null || !(statement instanceof QueryRequest)) {
      throw CrmException.create("Couldn't create schema from sql '{0}'.", 
          new Object[] {queryCommand.getSql()});
    }

    Hashtable dependencies = null;
    QueryRequest sql = (QueryRequest) queryCommand.getStatement();
    // load metadata
    try {
      dependencies = connection.loadDependencies(sql);
    } catch (Exception e) {
      throw ExceptionWrapper.wrap(e);
    }

    // Selected columns with no table qualifier are assigned to this table.
    String from = sql.getFromTable();
    Hashtable sqlColumns = new Hashtable();
    ArrayList schemaColumns = new ArrayList();
    // group the source column names of the selected columns by entity
    AttributeList selectedColumns = sql.getColumns();
    for (int i = 0; i < selectedColumns.size(); ++i) {
      AttributeRef columnRef = (AttributeRef) selectedColumns.get(i);
      String entityName = columnRef.getTableName();
      // columns without a table belong to the from table
      if (StringUtil.isEmpty(entityName)) {
        entityName = from;
      }

      // load the dependency entity
      EntityMetadata crmEntity = (EntityMetadata) dependencies.get(entityName.toLowerCase());
      // all columns (*): copy the entity's columns as the table schema does
      if (columnRef instanceof AllColumnsRef) {
        // "*" copies every column of the entity; nothing is added to sqlColumns for it.
        copyColumns(crmEntity, schemaColumns);
        continue;
      }
      // load attribute
      if (sqlColumns.containsKey(entityName.toLowerCase())) {
        ((Vector) sqlColumns.get(entityName.toLowerCase())).add(crmEntity.getColumnAttribute(
            columnRef.getColumnName(), "SourceColumnName"));
      } else {
        Vector columns = new Vector();
        columns.add(crmEntity.getColumnAttribute(columnRef.getColumnName(), 
            "SourceColumnName"));
        sqlColumns.put(entityName.toLowerCase(), columns);
      }
    }
    Enumeration tables = dependencies.keys();
    // copy the columns from the column set
    while (tables.hasMoreElements()) {
      String entityName = (String) tables.nextElement();
      // Keys on both sides are lowercased, so a dependency with no explicitly selected column is
      // skipped.
      if (!sqlColumns.containsKey(entityName))
        continue;

      copyMatchingColumns((Vector) sqlColumns.get(entityName), 
          (EntityMetadata) dependencies.get(entityName), schemaColumns);
    }

    // set the retrieved columns
    String fetchXml = fetchXmlBuilder.build(sql, dependencies, 
        connection.getQueryContext(null), fetchOptions);
    // write sql schema out
    String location = request.getParameter("Location");
    boolean writeToFileSystem = connection.getBoolean("WriteToFile", true);
    OutputStream stream = (OutputStream) request.getObject("stream:FileStream");
    if (StringUtil.isEmpty(location)) {
      location = connection.getLocation();
      if (writeToFileSystem && StringUtil.isEmpty(location)) {
        throw ExceptionWrapper.wrap(new ErrorMessageBuilder(
            "The connection property Location is required when using CreateSchema stored procedure!"));
      }
    }
    // The SQL path takes Description only from the request; it has no saved-query fallback.
    String fileDescription = request.getParameter("Description");
    String fullFileName = null;
    if (!StringUtil.isEmpty(location)) {
      fullFileName = StringUtil.combinePath(location, tableName + ".rsd");
    }
    String schemaXml = buildSchemaFetchXml(tableName, fileDescription, false,
        schemaColumns, fetchXml);
    saveSchemaFile(writeToFileSystem, fullFileName, stream, schemaXml, 
        request);
  }

  /**
   * Fetch saved query fetchxml based on the name
   * 
   * @param queryName name of the saved query
   * @return fetchxml or column set with returned entity type, followed by the managed flag; null if not found
   * @throws ParseException
   */
  private String[] fetchSavedQuery(String queryName, LoadRequest request) throws ParseException {
    // build native query for savedquery table
    EntityMetadata entitytable = ViewResolver.loadEntity(connection, "SavedQuery");
    // Looks up the saved query by name with at most one row.
    QueryRequest savedQueryRow = querySavedQueryRow(queryName, entitytable);

    Hashtable dependencies = new Hashtable();
    dependencies.put("savedquery", entitytable);
    String fetchXml = fetchXmlBuilder.build(savedQueryRow, dependencies, 
        connection.getQueryContext(null), fetchOptions);
    PropertyBag data = request.createPropertyBag();
    data.putAll(this.requestProperties);
    data.put("FetchXml", fetchXml);
    // collectResult appends to results, so stale rows are cleared before the query runs.
    results.clear();
    request.execute(queryBuilder.queryOperation(), data, 
        this);
    String savedFetchXml = null;
    String columnSetXml = null;
    String type = null;
    String isManaged = null;
    // With LIMIT 1 there is at most one row. With none, all values stay null and null is returned.
    for (int i = 0; i < results.size(); ++i) {
      DataRow row = (DataRow) results.get(i);
      savedFetchXml = row.getString("Fetchxml");
      columnSetXml = row.getString("ColumnSetXml");
      type = row.getString("ReturnedTypeCode");
      description = row.getString("Description");
      isManaged = row.getString("IsManaged");
    }
    // Fetchxml takes precedence over a column set when both are present.
    if (!StringUtil.isEmpty(savedFetchXml)) {
      if (this.connectionHandle != null) {
        this.connectionHandle.log(5, 
            Messages.DEFAULT.forLocale(connection.getLocale()), 
            "retrieved saved query '{0}' with fetchxml '{1}'.", new Object[] {queryName, 
                savedFetchXml});
      }
      return new String[] {savedFetchXml, isManaged};
    }

    if (!StringUtil.isEmpty(columnSetXml)) {
      if (this.connectionHandle != null) {
        this.connectionHandle.log(5, 
            Messages.DEFAULT.forLocale(connection.getLocale()), 
            "retrieved saved query '{0}' with column set '{1}', entity type code '{2}'.", 
            new Object[] {queryName, columnSetXml, type});
      }
      // A three-element array tells writeSchemaFromQuery this is a column set and needs
      // writeFetchXmlSchema.
      return new String[] {columnSetXml, type, isManaged};
    }

    if (this.connectionHandle != null) {
      this.connectionHandle.log(5, 
          Messages.DEFAULT.forLocale(connection.getLocale()), 
          "retrieved saved query '{0}' with null response.", new Object[] {queryName});
    }
    return null;
  }

  /**
   * Write the fetchxml schema for a column set.
   * 
   * @param fetchXml
   * @param entityName
   * @param isStandard
   * @param request
   * @throws ParseException
   */
  private void writeFetchXmlSchema(String fetchXml, String entityName, boolean isStandard,
      LoadRequest request) throws ParseException {
    String name = request.getParameter("TableName");

    // A column set whose entity type is "none" (in any case) has no entity to build fetchxml from.
    if (StringUtil.equalsIgnoreCase(entityName, "none") || StringUtil.isEmpty(fetchXml)) {
      throw CrmException.create("Missed the entity from the saved query '{0}', because there's no defined entity type.", 
          new Object[] {name});
    } else {

      Vector fetchColumns = new Vector();
      Vector fetchFilters = new Vector();
      Vector fetchTables = new Vector();
      // parse the column set xml
      String filterXml = parseColumnSetFilter(fetchXml, fetchColumns, 
          fetchFilters, fetchTables);
      StringBuilder filledXml = new StringBuilder();
      // copy the columns from the column set
      String orderXml = buildOrderXml(fetchFilters, fetchTables);
      String attributeXml = buildAttributeXml(fetchColumns);
      // update filter
      String xmlFilter = buildFilterXml(filterXml);

      // Order elements come first, then attributes, then the filter, all inside one entity
      // element. For example, entity "account" with one attribute gives <fetch ...><entity
      // name="account"><attribute .../></entity></fetch>.
      filledXml.append(orderXml);
      if (!StringUtil.isEmpty(attributeXml))
        filledXml.append(attributeXml);
      if (!StringUtil.isEmpty(xmlFilter))
        filledXml.append(xmlFilter);
      String newFetchXml = StringUtil.format(
          "<fetch version=\"1.0\" output-format=\"xml-platform\" mapping=\"logical\" distinct=\"false\">\r\n" 
          + "<entity name=\"{0}\">\r\n" + "{1}"
          + "</entity>\r\n</fetch>\r\n", 
          new String[] {entityName, filledXml.toString()});

      String description = request.getParameter("Description");
      if (StringUtil.isEmpty(description))
        description = this.description;

      String location = request.getParameter("Location");
      OutputStream stream = (OutputStream) request.getObject("stream:FileStream");
      boolean writeToFileSystem = connection.getBoolean("WriteToFile",
          true);
      if (StringUtil.isEmpty(location)) {
        location = connection.getLocation();
        if (writeToFileSystem && StringUtil.isEmpty(location)) {
          throw ExceptionWrapper.wrap(new ErrorMessageBuilder(
              "The connection property Location is required when using CreateSchema stored procedure!"));
        }
      }
      if (name.contains(":"))
        name = StringUtil.replace(name, ":", "");
      if (name.contains("/"))
        name = StringUtil.replace(name, "/", " ");
      String fullFileName = null;
      if (!StringUtil.isEmpty(location)) {
        fullFileName = StringUtil.combinePath(location, name + ".rsd");
      }

      // find the matching column
      EntityMetadata crmEntity = connection.getEntity(null, null, entityName);
      // An entity with no columns is treated as missing, since no schema columns could be matched.
      if (crmEntity == null || crmEntity.getColumnCount() <= 0)
        throw CrmException.create("Missed the entity '{0}' for saved query '{1}'",
            new Object[] {entityName, name});

      ArrayList columns = new ArrayList();
      copyMatchingColumns(fetchColumns, crmEntity, columns);
      String schemaXml = buildSchemaFetchXml(name, description, isStandard, columns,
          newFetchXml);
      saveSchemaFile(writeToFileSystem, fullFileName, stream, schemaXml, 
          request);
    }

  }

  /**
   * Save the schema to a file, the stream or the request output.
   * 
   * @param writeToFileSystem write to the file system
   * @param schemaFile schemaFile
   * @param stream stream
   * @param xml xml
   * @throws ParseException
   */
  private void saveSchemaFile(boolean writeToFileSystem, String schemaFile, OutputStream stream, String xml,
      LoadRequest request) throws ParseException {
    // Any failure still emits a row with Success=false before the exception is rethrown.
    try {
      // check writeToFileSystem
      if (writeToFileSystem) {
        // Callers only pass an empty file name when Location is empty, and they throw first if
        // writing to disk, so this branch gets a name.
        if (!StringUtil.isEmpty(schemaFile)) {
          setSetting("CreateSchema", "diskio");
          SchemaWriter.write(request, xml, schemaFile, 
              2, false);
        }
      } else {
        if (stream != null) {
          try {
            stream.write(StringUtil.toBytes(xml));
          } catch (IOException e) {
            throw ExceptionWrapper.wrap(e);
          } finally {
            try {
              // The caller's stream is always closed after one write, even when the write fails.
              // Close errors are ignored so they cannot hide the write result.
              stream.close();
            } catch (Exception e) {
            }
          }
        } else {
          // write xml into request properties
          request.setOutput("filedata", 
              StringUtil.encodeData(xml));
        }
      }
    } catch (Exception e) {
      request.setOutput("Success", "false");
      request.endRow();
      throw ExceptionWrapper.wrap(e);
    }
    // report success
    request.setOutput("Success", "true");
    // SchemaFile is null when the schema went to a stream or to filedata.
    request.setOutput("SchemaFile", schemaFile);
    request.endRow();
  }


  /**
   * copy the columns from an entity.
   * 
   * @param entity EntityMetadata
   * @param table new List<AttributeMetadata>
   * @throws ParseException
   */
  private static void copyColumns(EntityMetadata entity, 
      ArrayList<AttributeMetadata> table) throws ParseException {
    for (int col = 0; col < entity.getColumnCount(); ++col) {
      AttributeMetadata column = entity.getColumn(col);
      Hashtable other = new Hashtable();
      // copy the values in the other fields
      other.put("other:values", "" + column.getExtra("values"));
      other.put("other:crmdisplayname", "" + column.getExtra(
          "crmdisplayname"));
      other.put("other:datasourcedatatype", "" + column.getExtra(
          "datasourcedatatype"));
      other.put("other:extracombinekey", "" + column.getExtra("extracombinekey"));
      other.put("other:extracombinetype", "" + column.getExtra("extracombinetype"));

      if (column.isKey()) {
        // Key columns always get internal name "Id". Their source column name is kept so the real
        // field can still be found.
        other.put("other:internalcolumnname", "Id");
        other.put("other:sourcecolumnname",
            "" + column.getExtra("sourcecolumnname"));
      } else {
        other.put("other:internalcolumnname", 
            "" + column.getExtra("internalcolumnname"));
      }

      other.put("other:IsTimeCheckColumn",
          "" + column.getExtra("IsTimeCheckColumn"));
      other.put("other:CanOrderTimeCheckColumn",
          "" + column.getExtra("CanOrderTimeCheckColumn"));

      other.put("IsStandardColumn",
          "" + column.getExtra("IsStandardColumn"));
      AttributeMetadata columnExtra = new AttributeMetadata(
          column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getLabel(),
          column.getDataType(), column.getColumnName(), column.getTypeName(), column.getColumnSize(),
          column.getPrecision(), column.getScale(), column.isNullable(), column.isReadOnly(),
          column.isAutoIncrement(), column.isCaseSensitive(), column.isSearchable(),
          column.isCurrency(), column.isUnique(), column.isKey(),
          column.getDescription(), column.getDefaultValue(), column.getFormat(), other);
      table.add(columnExtra);
    }
  }

  /**
   * copy the given columns from an entity.
   * 
   * @param columns Vector of source column names
   * @param entity EntityMetadata
   * @param table List<AttributeMetadata>
   * @throws ParseException
   */
  private static void copyMatchingColumns(Vector columns, 
      EntityMetadata entity, ArrayList<AttributeMetadata> table) throws ParseException {
    // respect the mapping
    Hashtable names = new Hashtable();
    // map each source column name to the column names using it
    for (int i = 0; i < entity.getColumnCount(); i++) {
      AttributeMetadata col = (AttributeMetadata) entity.getColumnAt(i);
      // Indexes entity columns by their SourceColumnName extra, the same value callers collect.
      String internalColumn = col.getExtra("SourceColumnName");
      if (names.containsKey(internalColumn))
        ((Vector) names.get(internalColumn)).add(col.getColumnName());
      else {
        Vector mappedcols = new Vector();
        mappedcols.add(col.getColumnName());
        names.put(internalColumn, mappedcols);
      }
    }
    for (int i = 0; i < columns.size(); ++i) {
      // add the columns mapped to each requested source column into the table definition
      String internalColumn = (String) columns.get(i);
      if (!names.containsKey(internalColumn))
        continue;

      Vector mappedNames = (Vector) names.get(internalColumn);
      for (int mi = 0; mi < mappedNames.size(); ++mi) {
        // get the real property for the column
        AttributeMetadata column = entity.findColumn(
            (String) mappedNames.get(mi));
        Hashtable other = new Hashtable();
        // copy the values in the other fields
        other.put("other:values", "" + column.getExtra("values"));
        other.put("other:crmdisplayname", "" + column.getExtra(
            "crmdisplayname"));
        other.put("other:datasourcedatatype", "" + column.getExtra(
            "datasourcedatatype"));
        other.put("other:extracombinekey", "" + column.getExtra("extracombinekey"));
        other.put("other:extracombinetype", "" + column.getExtra("extracombinetype"));

        if (column.isKey()) {
          // Same key handling as copyColumns: internal name "Id" plus the original source column
          // name.
          other.put("other:internalcolumnname", "Id");
          other.put("other:sourcecolumnname",
              "" + column.getExtra("sourcecolumnname"));
        } else {
          other.put("other:internalcolumnname", 
              "" + column.getExtra("internalcolumnname"));
        }

        other.put("other:IsTimeCheckColumn",
            "" + column.getExtra("IsTimeCheckColumn"));
        other.put("other:CanOrderTimeCheckColumn",
            "" + column.getExtra("CanOrderTimeCheckColumn"));

        AttributeMetadata columnExtra = new AttributeMetadata(
            column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getLabel(),
            column.getDataType(), column.getColumnName(), column.getTypeName(), column.getColumnSize(),
            column.getPrecision(), column.getScale(), column.isNullable(), column.isReadOnly(),
            column.isAutoIncrement(), column.isCaseSensitive(), column.isSearchable(),
            column.isCurrency(), column.isUnique(), column.isKey(),
            column.getDescription(), column.getDefaultValue(), column.getFormat(), other);
        table.add(columnExtra);
      }

    }

  }

  /**
   * Build the schema definition.
   * 
   * @param name name for the table
   * @param description description for the table
   * @param isStandardTable isStandardTable
   * @param table List<AttributeMetadata>
   * @param fetchXml fetchXml
   * @return schema definition
   * @throws ParseException
   */
  private String buildSchemaFetchXml(String name, String description, boolean isStandardTable, 
      ArrayList<AttributeMetadata> table, String fetchXml) throws ParseException {
    // The filter list holds alternating key and value entries: here the IsStandardTable flag and
    // its value.
    List filters = new ArrayList();
    filters.add("other:IsStandardTable");
    filters.add(isStandardTable ? "true" : "false");
    SavedView savedView = new SavedView(null, null, name, 
        "VIEW", null, description, false, filters);
    AttributeMetadata[] asCols = 
        table.toArray(new AttributeMetadata[table.size()]);

    PropertyBag data = PropertyBagFactory.create();
    // the table's fetchxml
    data.put("fetchxml", StringUtil.escapeXml(fetchXml));
    return ViewResolver.buildSchema(savedView, asCols, data, 
        "dynamicscrmadoExecuteSelect", null, null, null, null, false);
  }

  /**
   * build native query for savedquery table.
   * 
   * @param queryName query name
   * @param entity EntityMetadata
   * @return query request
   * @throws ParseException
   */
  private QueryRequest querySavedQueryRow(String queryName, EntityMetadata entity)
      throws ParseException {
    QueryCommand queryCommand;
    ParameterSet params = null;

    // With display names on, column names differ from internal names, so each one is looked up on
    // the SavedQuery entity.
    boolean useDisplayNames = connection.getBoolean("UseDisplayNames", false);
    StringBuilder query = new StringBuilder();
    if (useDisplayNames) {
      query.append("select");
      query.append(" [").append(
          getColumnValueByInternalName("FetchXml", entity))
          .append("],");
      query.append(" [").append(
          getColumnValueByInternalName("ColumnSetXml", entity))
          .append("],");
      query.append(" [").append(
          getColumnValueByInternalName("Description", entity))
          .append("],");
      query.append(" [")
          .append(getColumnValueByInternalName("ReturnedTypeCode", entity))
          .append("],");
      query.append(" [")
          .append(getColumnValueByInternalName("IsManaged", entity))
          .append("]");
      query.append(" FROM [SavedQuery] WHERE");
      query.append(" [")
          .append(getColumnValueByInternalName("Name", entity))
          .append("]");
      // The query name is bound as parameter @1 rather than placed into the SQL text.
      query.append(" = @1 LIMIT 1");
    } else {
      query.append("SELECT [FetchXml], [ColumnSetXml], [Description], [ReturnedTypeCode], [IsManaged] FROM [SavedQuery] "
              + "WHERE [Name] = @1 LIMIT 1");
    }
    // build command
    queryCommand = QueryCommand.parse(query.toString());

    params = new ParameterSet();
    // set parameter
    params.add(new QueryParameter("@1", java.sql.Types.VARCHAR, queryName));
    try {
      ViewResolver.bindParameters(queryCommand, params, null);
      return (QueryRequest) queryCommand.getStatement();
    } catch (Exception e) {
      throw ExceptionWrapper.wrap(e);
    }
  }

  /**
   * Search for the name with display name from entity metadata.
   * 
   * @param name internal name
   * @param entity EntityMetadata
   * @return display name
   * @throws ParseException
   */
  private String getColumnValueByInternalName(String name, EntityMetadata entity)
      throws ParseException {
    for (int i = 0; i < entity.getColumnCount(); i++) {
      AttributeMetadata col = entity.getColumn(i);
      // Matches case-insensitively and the first match wins. With no match the internal name is
      // returned unchanged.
      if (StringUtil.equalsIgnoreCase(col.getExtra("internalcolumnname"), name))
        return col.getColumnName();
    }
    return name;
  }
}
