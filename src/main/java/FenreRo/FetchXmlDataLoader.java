/*
 * Runs a query against the remote service and reshapes each returned row into the column layout
 * the caller expects. The query is sent as pass-through text, as FetchXML (taken from a setting or
 * a saved view, or generated), or as query-expression XML. persistSession drives the work:
 * prepareRowSet fills requestProperties and builds the column maps, then fillRows executes the
 * request, and the request calls back addRecord for each row. The maps columnIndexes, nameAliases,
 * referenceAliases, combineKeys and mappingAttributes are built before execution and read by
 * addRecord during it. In pass-through and view modes, columns are discovered from the rows
 * themselves, and fillRows emits the buffered rows after execution, with schema rows on the first
 * page only.
 */
package FenreRo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

public class FetchXmlDataLoader
  extends DynamicsCrmConnector
  implements QueryListener, UpdateStrategy
{
  /**
   * Static, so it is shared by every instance; resolvePostponeDate fills it on first use and
   * reuses it afterwards.
   */
  private static String cachedPostponeDate = null;
  /**
   * Set by prepareRowSet when the QueryMethod setting is QueryExpression; the query then goes
   * through loadExpressionQuery, and addRecord renames incoming keys through queryAliases.
   */
  private boolean queryExpression = false;
  /**
   * When this or viewBased is set, addRecord only buffers rows and discovers columns, and fillRows
   * emits the rows once execution finishes.
   */
  private boolean passThrough = false;
  private boolean viewBased = false;
  /**
   * Becomes true once mapAttribute maps an aliased column while passThrough is set; addRecord
   * checks it before consulting passThroughAliases.
   */
  private boolean passThroughAliased = false;
  /**
   * Rows buffered by addRecord; fillRows clears the list before each execution.
   */
  private Vector rows = new Vector();
  /**
   * Metadata keyed by lower-cased entity name; prepareRowSet replaces it for each request and
   * registerEntities fills it.
   */
  private Hashtable<String, EntityMetadata> metadataByEntity;
  /**
   * Output column name to position in the emitted row; its current size doubles as the next free
   * position when a column is added.
   */
  private HashMap columnIndexes = new HashMap();
  /**
   * Output column name to mapped type name; fillRows writes these into the schema rows.
   */
  private HashMap columnTypes = new HashMap();
  /**
   * Incoming column key to the output column of a reference; addRecord copies the value under that
   * key into the named output column.
   */
  private HashMap referenceAliases = new HashMap();
  /**
   * Output column to extra source columns whose values are appended to its own, separated by "|".
   */
  private HashMap<String, ArrayList<String>> combineKeys = new HashMap();
  /**
   * Source column name to lower-cased alias, filled only in query-expression mode.
   */
  private Hashtable<String, String> queryAliases = new Hashtable();
  /**
   * Source or internal column name to lower-cased alias, filled only in pass-through mode.
   */
  private Hashtable<String, String> passThroughAliases = new Hashtable();
  /**
   * Output column to the attribute names whose values addRecord joins with "|".
   */
  private Hashtable<String, ArrayList<String>> mappingAttributes = new Hashtable();
  /**
   * Output column name to source column name; addRecord also uses it to re-key incoming columns.
   */
  private Hashtable<String, String> nameAliases = new Hashtable();
  
  @Override
  public String getServerVersion()
  {
    return null;
  }
  
  @Override
  public void persistSession(ExecuteRequest request)
    throws DialectException
  {
    // Order matters: prepareRowSet must run before fillRows, because it fills requestProperties
    // and the column maps that execution and addRecord read.
    initialize(request);
    checkSession();
    UpdateStrategy rowSet = prepareRowSet();
    try
    {
      fillRows(rowSet);
    }
    catch (DialectException ex)
    {
      // Execution failures go through translateException instead of propagating unchanged.
      translateException(ex);
    }
  }
  
  /**
   * Picks the FetchXML in this order: the FetchXml setting (pass-through), a saved view's
   * FetchXML, FetchXML built from the view's columnset, or FetchXML generated from the query. Any
   * exception is wrapped by ExceptionWrapper.
   */
  private String buildFetchXml()
    throws DialectException
  {
    try
    {
      String fetchXml = request.getSetting("FetchXml");
      QueryRequest queryRequest = (QueryRequest)query.getQueryRequest();
      if (!StringUtils.isEmpty(fetchXml)) {
        passThrough = true;
      } else {
        String name = queryRequest.getEntityName();
        // The queried entity name is looked up as a saved view; only an entry whose type is VIEW
        // is used, and views return before any column mapping happens.
        SavedView view = MetadataLookup.resolve(request, name, true);
        if ((view != null) && (StringUtils.equalsIgnoreCase(view.getType(), "VIEW")))
        {
          fetchXml = view.getAttribute("FetchXML");
          if (!StringUtils.isEmpty(fetchXml))
          {
            viewBased = true;
            return fetchXml;
          }
          String columnSet = view.getAttribute("columnset");
          String entityName = view.getAttribute("returntypecode");
          if (!StringUtils.isEmpty(columnSet)) {
            fetchXml = buildFetchFromColumnSet(columnSet, entityName);
          }
          if (!StringUtils.isEmpty(fetchXml))
          {
            viewBased = true;
            return fetchXml;
          }
          // A view that yields neither FetchXML nor a usable columnset is reported as an error
          // rather than falling through to generation.
          throw ErrorFactory.create("Couldn't retrieved the view '{0}'.", new Object[] { name });
        }
      }
      // Both the setting-supplied and the generated paths load metadata and map columns, so
      // fillRows and addRecord have columnIndexes and columnTypes to work with.
      registerEntities(queryRequest);
      mapColumns(queryRequest, metadataByEntity);
      if (!StringUtils.isEmpty(fetchXml)) {
        return fetchXml;
      }
      return fetchXmlBuilder.buildFetchXml(queryRequest, metadataByEntity, connection.getQueryOptions(null), useCache);
    }
    catch (Exception ex)
    {
      throw ExceptionWrapper.wrap(ex);
    }
  }
  
  private String getEntitySetName()
  {
    // Returns the lower-cased entity name of the column set, or null when none is set.
    String table = query.getColumnSet().getEntityName();
    if (table != null) {
      return table.toLowerCase();
    }
    return null;
  }
  
  /**
   * Prepares the query, then fills requestProperties for one of three cases: a pass-through query
   * object, a pass-through view, or a normal entity query. Every case calls readRowsNext so that
   * continuation state from an earlier page is forwarded.
   */
  private UpdateStrategy prepareRowSet()
    throws DialectException
  {
    QueryPrep preparer = new QueryPrep();
    try
    {
      preparer.prepare(query);
    }
    catch (Exception exception)
    {
      throw ExceptionWrapper.wrap(exception);
    }
    String queryType = connection.getSetting("QueryMethod");
    // An empty QueryMethod setting defaults to FetchXML, so only an explicit QueryExpression value
    // switches mode.
    if (StringUtils.equalsIgnoreCase("QueryExpression", StringUtils.defaultIfEmpty(queryType, "FetchXML"))) {
      queryExpression = true;
    }
    // The metadata cache is rebuilt for every request, so registerEntities loads fresh metadata
    // each time.
    metadataByEntity = new Hashtable();
    ColumnSet columnSet = query.getColumnSet();
    if ((columnSet instanceof PassThroughQuery))
    {
      passThrough = true;
      PassThroughQuery passThroughQuery = (PassThroughQuery)columnSet;
      requestProperties.put("fetchxml", passThroughQuery.getText());
      requestProperties.put("querypassthrough", "true");
      // In both pass-through branches no column mapping happens here; addRecord discovers columns
      // from the returned rows.
      readRowsNext();
      return queryBuilder.createRowSet();
    }
    if (MetadataLookup.isPassThroughView(request))
    {
      passThrough = true;
      requestProperties.put("fetchxml", query.getQueryText());
      requestProperties.put("querypassthrough", "true");
      readRowsNext();
      return queryBuilder.createRowSet();
    }
    requestProperties.put("entityset", getEntitySetName());
    readRowsNext();
    if (queryExpression)
    {
      loadExpressionQuery();
      return queryBuilder.createRowSet();
    }
    // Paging properties are added before the FetchXML is built, after the entity set and
    // continuation properties are in place.
    applyPaging();
    String fetchXml = buildFetchXml();
    requestProperties.put("fetchxml", fetchXml);
    return queryBuilder.createRowSet();
  }
  
  private void fillRows(UpdateStrategy rowSet)
    throws DialectException
  {
    rows.clear();
    // Read before execution: a non-empty continuation setting marks this as a later page, and
    // schema rows are then suppressed.
    boolean isNextPage = !StringUtils.isEmpty(request.getSetting("rows@next"));
    // Passing this as the listener makes the request call addRecord for each returned row, which
    // fills rows and columnIndexes in buffered modes.
    request.execute(rowSet, requestProperties, this);
    if ((passThrough) || (viewBased))
    {
      // Schema rows are only emitted for the first page
      if (!isNextPage)
      {
        // One schema row per discovered column, with three cells: the "@isschema" flag, the column
        // name, and the type from columnTypes (null for columns that were never mapped).
        Iterator it = columnIndexes.keySet().iterator();
        HashMap columnMap = new HashMap();
        columnMap.put("@isschema", Integer.valueOf(0));
        columnMap.put("ColumnName", Integer.valueOf(1));
        columnMap.put("DataTypeName", Integer.valueOf(2));
        while (it.hasNext())
        {
          Vector v = new Vector();
          v.setSize(3);
          String key = (String)it.next();
          v.set(0, "true");
          v.set(1, key);
          v.set(2, columnTypes.get(key));
          AttributeRecord header = request.newRecord();
          header.setHeaderRow(true);
          header.setColumnMap(columnMap);
          header.setColumnValues(v);
          request.commitRecord();
        }
      }
      // Each buffered row is laid out by columnIndexes. Columns missing from a row stay null, and
      // source positions beyond its values are skipped, so rows with differing column sets still
      // line up.
      for (int r = 0; r < rows.size(); r++)
      {
        ResponseRecord record = (ResponseRecord)rows.get(r);
        Vector newRow = new Vector();
        newRow.setSize(columnIndexes.size());
        Vector values = record.getValues();
        HashMap columnIndex = record.getColumnIndex();
        for (String key : (Set<String>)columnIndex.keySet())
        {
          if (!columnIndexes.containsKey(key)) {
            continue;
          }
          Integer index = (Integer)columnIndex.get(key);
          Integer newIndex = (Integer)columnIndexes.get(key);
          if (index.intValue() < values.size()) {
            newRow.set(newIndex.intValue(), values.get(index.intValue()));
          }
        }
        request.newRecord().setColumnMap(columnIndexes);
        request.newRecord().setColumnValues(newRow);
        request.commitRecord();
      }
    }
  }
  
  @Override
  public void addRecord(AttributeRecord record)
    throws DialectException
  {
    ResponseRecord row = ((ServiceResponse)record).getRow();
    Vector values = row.getValues();
    
    HashMap rowIndex = row.getColumnIndex();
    // The sentinel date rewrite happens only when the default time zone has a positive raw offset
    // and the row has a postponeuntil column.
    if ((rowIndex.get("postponeuntil") != null) && (TimeZone.getDefault().getRawOffset() > 0L))
    {
      // A non-numeric index converts to -1 and skips the rewrite.
      int idx = StringUtils.toInt(rowIndex.get("postponeuntil").toString(), -1);
      if (idx > -1)
      {
        Object date = values.elementAt(idx);
        if (date != null)
        {
          String dateString = date.toString().trim();
          // Only values starting with this sentinel prefix are replaced with the cached local
          // rendering of the same instant.
          if (dateString.startsWith("9999-12-31T23:59:59"))
          {
            values.set(idx, resolvePostponeDate(dateString));
          }
        }
      }
    }
    // sourceIndex holds the same positions, re-keyed from output names to source names through
    // nameAliases, so later passes can find values by source column name.
    HashMap sourceIndex = new HashMap();
    for (String key : (Set<String>)rowIndex.keySet())
    {
      Integer index = (Integer)rowIndex.get(key);
      if (nameAliases.containsKey(key)) {
        key = nameAliases.get(key);
      }
      sourceIndex.put(key, index);
    }
    if ((!passThrough) && (!viewBased))
    {
      // Mapped mode: the row is built directly at the positions in columnIndexes, and positions
      // with no value stay null.
      Vector newRow = new Vector();
      newRow.setSize(columnIndexes.size());
      for (String key : (Set<String>)rowIndex.keySet())
      {
        Integer index = (Integer)rowIndex.get(key);
        if ((queryExpression) && (queryAliases.containsKey(key))) {
          key = queryAliases.get(key);
        }
        if (columnIndexes.containsKey(key))
        {
          Integer newIndex = (Integer)columnIndexes.get(key);
          // A combined column holds its own value followed by "|" and each listed column's value;
          // for example, own value "A" with listed values 1 and 2 gives "A|1|2".
          if (combineKeys.containsKey(key))
          {
            int keyIndex = ((Integer)rowIndex.get(key)).intValue();
            StringBuilder combineKey = new StringBuilder();
            combineKey.append(values.get(keyIndex));
            
            ArrayList<String> columns = combineKeys.get(key);
            for (int idx = 0; idx < columns.size(); idx++)
            {
              int column = ((Integer)rowIndex.get(columns.get(idx))).intValue();
              combineKey.append("|").append(values.get(column));
            }
            newRow.set(newIndex.intValue(), combineKey.toString());
          }
          else
          {
            newRow.set(newIndex.intValue(), values.get(index.intValue()));
          }
        }
        // A reference alias copies the same incoming value into the reference's output column,
        // possibly alongside the direct mapping above.
        if (referenceAliases.containsKey(key))
        {
          Integer newIndex = (Integer)columnIndexes.get(referenceAliases.get(key));
          newRow.set(newIndex.intValue(), values.get(index.intValue()));
        }
      }
      // Fill-in pass: an output column still null takes the value found under its source name,
      // covering service columns that arrive under source names.
      for (String key : (Set<String>)columnIndexes.keySet())
      {
        Integer newIndex = (Integer)columnIndexes.get(key);
        String mappingKey = nameAliases.get(key);
        Object mappingIndex;
        if ((newRow.get(newIndex.intValue()) == null) && 
          ((mappingIndex = sourceIndex.get(mappingKey)) != null)) {
          newRow.set(newIndex.intValue(), values.get(((Integer)mappingIndex).intValue()));
        }
      }
      // Each mapping column joins its attributes' values with "|", writing null as empty and
      // skipping absent attributes. For example, found values "1" and null give "1|".
      if (mappingAttributes.size() > 0)
      {
        Enumeration keys = mappingAttributes.keys();
        while (keys.hasMoreElements())
        {
          String key = (String)keys.nextElement();
          ArrayList<String> attributeNames = mappingAttributes.get(key);
          StringBuilder ids = new StringBuilder();
          for (int i = 0; i < attributeNames.size(); i++)
          {
            String attribute = attributeNames.get(i);
            Object index = null;
            if (rowIndex.containsKey(attribute)) {
              index = rowIndex.get(attribute);
            } else if (sourceIndex.containsKey(attribute)) {
              index = sourceIndex.get(attribute);
            }
            if (index != null)
            {
              Object value = values.get(((Integer)index).intValue());
              if (value == null) {
                ids.append("");
              } else {
                ids.append(value);
              }
              if (i + 1 < attributeNames.size()) {
                ids.append("|");
              }
            }
          }
          int newIndex = ((Integer)columnIndexes.get(key)).intValue();
          newRow.set(newIndex, ids.toString());
        }
      }
      // The continuation value is registered at the next free position and appended after setSize,
      // so its index matches the newly added columnIndexes entry.
      if (rowIndex.containsKey("rows@next"))
      {
        Integer index = (Integer)rowIndex.get("rows@next");
        columnIndexes.put("rows@next", Integer.valueOf(columnIndexes.size()));
        newRow.add(values.get(index.intValue()));
      }
      // Values and the column map are set before the record is committed; the row is also buffered
      // in rows.
      request.newRecord().setColumnValues(newRow);
      request.newRecord().setColumnMap(columnIndexes);
      rows.add(row);
      request.commitRecord();
    }
    else
    {
      // Buffered mode: each unseen key is added at the next free position, so the column order
      // follows first appearance across rows.
      HashMap passThroughAliasesMap = new HashMap();
      for (String key : (Set<String>)rowIndex.keySet())
      {
        if (!columnIndexes.containsKey(key)) {
          columnIndexes.put(key, Integer.valueOf(columnIndexes.size()));
        }
        if ((passThroughAliased) && (passThroughAliases.containsKey(key))) {
          passThroughAliasesMap.put(passThroughAliases.get(key), rowIndex.get(key));
        }
      }
      // Alias names are added to the row's own index, pointing at the same positions, so the
      // aliased column names also resolve when fillRows lays the row out.
      for (String key : (Set<String>)passThroughAliasesMap.keySet()) {
        rowIndex.put(key, passThroughAliasesMap.get(key));
      }
      // A header-flagged copy is buffered for fillRows to lay out after execution.
      ResponseRecord newRecord = new ResponseRecord();
      newRecord.setHeader(true);
      newRecord.copyFrom(((ServiceResponse)record).getRow(), true);
      rows.add(newRecord);
    }
  }
  
  /**
   * Maps every attribute of an entity, as for a select-all. With appendName, each name is prefixed
   * with the table alias, or the table name if there is no alias, lower-cased.
   */
  private void mapEntityColumns(TableName tableName, QueryRequest queryRequest, EntityMetadata metadata, boolean appendName)
    throws DialectException
  {
    String prefix = "";
    String alias = "";
    if (appendName)
    {
      prefix = tableName.hasAlias() ? tableName.getAlias().toLowerCase() : tableName.getName().toLowerCase();
      
      alias = tableName.hasAlias() ? tableName.getAlias().toLowerCase() : tableName.getName().toLowerCase();
    }
    for (int d = 0; d < metadata.getAttributeCount(); d++)
    {
      // The position is captured before any insert, so the column and its reference or "_id" name
      // share one index.
      int position = columnIndexes.size();
      ColumnMapping column = metadata.getAttribute(d);
      String internalColumnName = column.getValue("internalcolumnname");
      if (StringUtils.isEmpty(internalColumnName)) {
        internalColumnName = column.getLogicalName();
      }
      boolean isLookup = column.isReference();
      String columnName = StringUtils.normalize(StringUtils.isEmpty(prefix) ? internalColumnName : 
        prefix + "." + internalColumnName);
      
      String schemaName = "";
      // The first mapping of a name wins; a later duplicate keeps the earlier position.
      if (!columnIndexes.containsKey(columnName)) {
        columnIndexes.put(columnName, Integer.valueOf(position));
      }
      nameAliases.put(columnName, StringUtils.defaultIfEmpty(column.getValue("sourcecolumnname"), internalColumnName));
      if (isLookup)
      {
        String dataSourceType = metadata.getAttributeValue(d, "datasourcedatatype");
        String sourceColumnName = metadata.getAttributeValue(d, "sourcecolumnname");
        
        sourceColumnName = StringUtils.normalize(StringUtils.isEmpty(prefix) ? sourceColumnName : 
          prefix + "." + sourceColumnName);
        // Owner, lookup and customer references are keyed with an "_id" suffix; other reference
        // types use the bare source name.
        if ((StringUtils.equalsIgnoreCase(dataSourceType, "owner")) || 
          (StringUtils.equalsIgnoreCase(dataSourceType, "lookup")) || 
          (StringUtils.equalsIgnoreCase(dataSourceType, "customer")))
        {
          if (!columnIndexes.containsKey(sourceColumnName + "_id")) {
            columnIndexes.put(sourceColumnName + "_id", Integer.valueOf(position));
          }
        }
        else if (!columnIndexes.containsKey(sourceColumnName)) {
          columnIndexes.put(sourceColumnName, Integer.valueOf(position));
        }
      }
      String combineKey = metadata.getAttributeValue(d, "extracombinekey");
      String combineType = metadata.getAttributeValue(d, "extracombinetype");
      // Combine keys are built only outside query-expression mode. For example, keys "a,b" with
      // types "text,lookup" and alias "c" give ["c.extracombinekey_a","c.extracombinekey_b_id"].
      if ((!StringUtils.isEmpty(combineKey)) && (!queryExpression))
      {
        String[] keys = StringUtils.split(combineKey, ",");
        // Types are read by the same index as keys, so the type list needs an entry for every key.
        String[] types = StringUtils.split(combineType, ",");
        ArrayList list = new ArrayList();
        for (int k = 0; k < keys.length; k++)
        {
          String key = "ExtraCombineKey_" + keys[k];
          if (StringUtils.equalsIgnoreCase(types[k], "lookup")) {
            key = key + "_id";
          }
          if (!StringUtils.isEmpty(alias)) {
            key = alias + "." + key;
          }
          list.add(key.toLowerCase());
        }
        String combinedColumnName = StringUtils.equalsIgnoreCase(metadata.getAttributeValue(d, "datasourcedatatype"), "lookup") ? metadata.getAttributeValue(d, "sourcecolumnname") + "_id" : 
          metadata.getAttributeValue(d, "sourcecolumnname");
        schemaName = StringUtils.isEmpty(prefix) ? combinedColumnName : 
          StringUtils.format("{0}.{1}", new String[] { prefix, combinedColumnName });
        combineKeys.put(schemaName, list);
      }
      // A MappingAttribute value is split on ";" and stored under the prefixed logical name, even
      // when it lists only one attribute.
      String[] mappings = null;
      String mappingText = column.getValue("MappingAttribute");
      if (!StringUtils.isEmpty(mappingText)) {
        mappings = StringUtils.split(mappingText, true, ";");
      }
      if (mappings != null)
      {
        String key = column.getLogicalName();
        String qualifiedKey = StringUtils.isEmpty(prefix) ? StringUtils.format("{0}", new String[] { key }) : StringUtils.format("{0}.{1}", new String[] { prefix, key });
        ArrayList list = new ArrayList();
        for (int a = 0; a < mappings.length; a++) {
          list.add(mappings[a]);
        }
        mappingAttributes.put(qualifiedKey.toLowerCase(), list);
      }
    }
  }
  
  /**
   * Scans the selected plain column references for one whose metadata source column name and
   * entity name both match the attribute; returns null if none match.
   */
  private ColumnInfo findAttribute(ColumnMapping column, QueryRequest queryRequest)
    throws DialectException
  {
    ColumnInfo result = null;
    ColumnList columns = queryRequest.getColumns();
    String columnName = column.getValue("sourcecolumnname");
    for (int c = 0; c < columns.size(); c++)
    {
      ColumnInfo info = (ColumnInfo)columns.get(c);
      if ((info instanceof ColumnRef))
      {
        TableName entity = info.getEntity();
        if (entity == null) {
          entity = queryRequest.getRootEntity();
        }
        // Relies on registerEntities having already loaded metadata for every selected entity.
        EntityMetadata entityMetadata = metadataByEntity.get(entity.getName().toLowerCase());
        String selectedColumnName = entityMetadata.getAttributeValueByName(info.getName(), "sourcecolumnname");
        if ((StringUtils.equalsIgnoreCase(columnName, selectedColumnName)) && 
          (StringUtils.equalsIgnoreCase(column.getEntityName(), entity.getName()))) {
          return info;
        }
      }
    }
    return result;
  }
  
  private void mapAttribute(TableName tableName, QueryRequest queryRequest, ColumnInfo info, ColumnMapping attribute, boolean appendName)
    throws DialectException
  {
    String prefix = "";
    String alias = "";
    // The position is taken before insertion, so the schema name and any reference key map to the
    // same index.
    int index = columnIndexes.size();
    String columnName = attribute.getValue("sourcecolumnname");
    String internalColumnName = attribute.getValue("internalcolumnname");
    boolean isReference = attribute.isReference();
    String schemaName;
    // An aliased column is output under its alias, and the alias is also recorded for
    // query-expression or pass-through renaming.
    if (info.hasAlias())
    {
      schemaName = info.getAlias().toLowerCase();
      if (queryExpression) {
        queryAliases.put(columnName, info.getAlias().toLowerCase());
      }
      if (passThrough)
      {
        passThroughAliased = true;
        passThroughAliases.put(StringUtils.isEmpty(columnName) ? internalColumnName : columnName, info.getAlias().toLowerCase());
      }
    }
    else
    {
      schemaName = info instanceof ExpressionNode ? info.getAlias().toLowerCase() : internalColumnName.toLowerCase();
    }
    if (appendName)
    {
      prefix = tableName.hasAlias() ? tableName.getAlias().toLowerCase() : tableName.getName().toLowerCase();
      
      alias = tableName.hasAlias() ? tableName.getAlias().toLowerCase() : tableName.getName().toLowerCase();
    }
    // The table prefix applies only to unaliased names, because an alias is already unique in the
    // result.
    if ((!StringUtils.isEmpty(prefix)) && (!info.hasAlias())) {
      schemaName = prefix + "." + schemaName;
    }
    String referenceName = attribute.getValue("referencename");
    // For references without a combine key, the service column "<selected alias>_<referencename>",
    // table-prefixed when appendName is set and the selected column has no alias, is routed into
    // this column.
    if ((!StringUtils.isEmpty(referenceName)) && (StringUtils.isEmpty(attribute.getValue("extracombinekey"))))
    {
      ColumnInfo selectedColumn = findAttribute(attribute, queryRequest);
      if (selectedColumn != null)
      {
        if ((appendName) && (!selectedColumn.hasAlias())) {
          referenceAliases.put(prefix + "." + selectedColumn.getAlias().toLowerCase() + "_" + referenceName, schemaName);
        } else {
          referenceAliases.put(selectedColumn.getAlias().toLowerCase() + "_" + referenceName, schemaName);
        }
      }
      else
      {
        schemaName = info.getAlias().toLowerCase();
        referenceAliases.put(schemaName + "_" + referenceName, schemaName);
      }
    }
    nameAliases.put(schemaName, StringUtils.isEmpty(columnName) ? internalColumnName : columnName);
    // The first mapping of a schema name keeps its position, so repeated selections do not shift
    // columns.
    if (!columnIndexes.containsKey(schemaName)) {
      columnIndexes.put(schemaName, Integer.valueOf(index));
    }
    // The reference key is the alias or the source name, but always the source name in
    // query-expression mode; owner, lookup and customer types get "_id".
    if ((isReference) && (!(info instanceof ExpressionNode)))
    {
      String dataSourceType = attribute.getValue("datasourcedatatype");
      String referenceColumnName = info.hasAlias() ? info.getAlias().toLowerCase() : columnName;
      if (queryExpression) {
        referenceColumnName = columnName;
      }
      if ((!StringUtils.isEmpty(prefix)) && (!info.hasAlias())) {
        referenceColumnName = prefix + "." + referenceColumnName;
      }
      if ((StringUtils.equalsIgnoreCase(dataSourceType, "owner")) || 
        (StringUtils.equalsIgnoreCase(dataSourceType, "lookup")) || 
        (StringUtils.equalsIgnoreCase(dataSourceType, "customer"))) {
        columnIndexes.put(referenceColumnName + "_id", Integer.valueOf(index));
      } else {
        columnIndexes.put(referenceColumnName, Integer.valueOf(index));
      }
    }
    String combineKey = attribute.getValue("extracombinekey");
    String combineType = attribute.getValue("extracombinetype");
    if ((!StringUtils.isEmpty(combineKey)) && (!queryExpression))
    {
      String[] keys = StringUtils.split(combineKey, ",");
      String[] types = StringUtils.split(combineType, ",");
      ArrayList list = new ArrayList();
      for (int k = 0; k < keys.length; k++)
      {
        String key = "ExtraCombineKey_" + keys[k];
        if (StringUtils.equalsIgnoreCase(types[k], "lookup")) {
          key = key + "_id";
        }
        if (!StringUtils.isEmpty(alias)) {
          key = alias + "." + key;
        }
        list.add(key.toLowerCase());
      }
      // Aliased columns use "<alias>_id", and unaliased lookups get "_id" and the prefix. For
      // example, lookup "parentid" with prefix "a" gives "a.parentid_id".
      columnName = info.hasAlias() ? info.getAlias().toLowerCase() : columnName;
      
      String combinedColumnName = columnName;
      if (info.hasAlias())
      {
        combinedColumnName = columnName + "_" + "id";
      }
      else if (StringUtils.equalsIgnoreCase(attribute.getValue("datasourcedatatype"), "lookup"))
      {
        combinedColumnName = StringUtils.isEmpty(prefix) ? StringUtils.format("{0}_{1}", new String[] { columnName, "id" }) : StringUtils.format("{0}.{1}_id", new String[] { prefix, columnName });
      }
      else
      {
        combinedColumnName = StringUtils.isEmpty(prefix) ? StringUtils.format("{0}", new String[] { columnName }) : StringUtils.format("{0}.{1}", new String[] { prefix, columnName });
      }
      combineKeys.put(combinedColumnName, list);
    }
    String[] attributeMapping = null;
    String attributes = attribute.getValue("MappingAttribute");
    if (!StringUtils.isEmpty(attributes)) {
      attributeMapping = StringUtils.split(attributes, true, ";");
    }
    // Unlike mapEntityColumns, a mapping here is recorded only when it lists more than one
    // attribute, each prefixed like the column.
    if ((attributeMapping != null) && (attributeMapping.length > 1))
    {
      String qualifiedKey;
      if (info.hasAlias())
      {
        qualifiedKey = info.getAlias().toLowerCase();
      }
      else
      {
        String key = attribute.getLogicalName();
        qualifiedKey = StringUtils.isEmpty(prefix) ? StringUtils.format("{0}", new String[] { key }) : StringUtils.format("{0}.{1}", new String[] { prefix, key });
      }
      ArrayList list = new ArrayList();
      for (int k = 0; k < attributeMapping.length; k++) {
        list.add(StringUtils.isEmpty(prefix) ? StringUtils.format("{0}", new String[] { attributeMapping[k] }) : StringUtils.format("{0}.{1}", new String[] { prefix, attributeMapping[k] }));
      }
      mappingAttributes.put(qualifiedKey.toLowerCase(), list);
    }
    // The type is recorded for the schema rows that fillRows emits in buffered modes.
    columnTypes.put(schemaName, TypeMapper.map(attribute.getDataType()));
  }
  
  private void mapColumns(QueryRequest queryRequest, Hashtable<String, EntityMetadata> cache)
    throws DialectException
  {
    // Only these four maps are cleared; referenceAliases, mappingAttributes and the alias tables
    // keep entries from earlier mapping calls on this instance.
    columnIndexes.clear();
    columnTypes.clear();
    combineKeys.clear();
    nameAliases.clear();
    
    ColumnList columns = queryRequest.getColumns();
    // Single-entity queries map columns only when the root entity's metadata is cached; expression
    // nodes expand a select-all to the attributes marked as included.
    if (!queryRequest.isMultiEntity())
    {
      TableName entity = queryRequest.getRootEntity();
      if (cache.containsKey(entity.getName().toLowerCase()))
      {
        for (int c = 0; c < columns.size(); c++)
        {
          ColumnInfo column = (ColumnInfo)columns.get(c);
          if ((column instanceof ExpressionNode))
          {
            ExpressionNode node = (ExpressionNode)column;
            for (int e = 0; e < node.getExpressions().size(); e++)
            {
              Expression expression = node.getExpressions().get(e);
              if ((expression instanceof AllColumnsRef))
              {
                EntityMetadata metadata = cache.get(entity.getName().toLowerCase());
                for (int m = 0; m < metadata.getAttributeCount(); m++) {
                  if (metadata.isIncluded(m)) {
                    mapAttribute(entity, queryRequest, column, metadata.getAttribute(m), false);
                  }
                }
              }
              else if ((expression instanceof ColumnRef))
              {
                String attributeName = ((ColumnRef)expression).getName();
                EntityMetadata metadata = cache.get(entity.getName().toLowerCase());
                mapAttribute(entity, queryRequest, column, metadata.getAttributeByName(attributeName), false);
              }
            }
          }
          else if ((column instanceof AllColumnsRef))
          {
            mapEntityColumns(entity, queryRequest, cache.get(entity.getName().toLowerCase()), false);
          }
          else
          {
            mapAttribute(entity, queryRequest, column, 
              cache.get(entity.getName().toLowerCase()).getAttributeByName(column.getName()), false);
          }
        }
      }
    }
    else
    {
      // Multi-entity queries resolve each column to the root or a link entity, and unresolved
      // columns are skipped. Only plain columns pass appendName true, so they get the table
      // prefix.
      TableName tableName;
      for (int c = 0; c < columns.size(); c++)
      {
        ColumnInfo column = (ColumnInfo)columns.get(c);
        tableName = resolveEntity(column, queryRequest);
        
        if (tableName != null) {
          if ((column instanceof AllColumnsRef))
          {
            mapEntityColumns(tableName, queryRequest, cache.get(tableName.getName().toLowerCase()), true);
          }
          else if ((column instanceof ExpressionNode))
          {
            ExpressionNode node = (ExpressionNode)column;
            for (int e = 0; e < node.getExpressions().size(); e++)
            {
              Expression expression = node.getExpressions().get(e);
              if ((expression instanceof AllColumnsRef))
              {
                EntityMetadata metadata = cache.get(tableName.getName().toLowerCase());
                for (int m = 0; m < metadata.getAttributeCount(); m++) {
                  if (metadata.isIncluded(m)) {
                    mapAttribute(tableName, queryRequest, column, metadata.getAttribute(m), false);
                  }
                }
              }
              else if ((expression instanceof ColumnRef))
              {
                ColumnRef reference = (ColumnRef)expression;
                
                // Each column reference in an expression is resolved on its own, and the result
                // replaces tableName for the rest of this node.
                tableName = resolveEntity(reference, queryRequest);
                mapAttribute(tableName, queryRequest, column, 
                  cache.get(tableName.getName().toLowerCase()).getAttributeByName(reference.getName()), false);
              }
            }
          }
          else
          {
            mapAttribute(tableName, queryRequest, column, 
              cache.get(tableName.getName().toLowerCase()).getAttributeByName(column.getName()), true);
          }
        }
      }
    }
  }
  
  private static TableName resolveEntity(ColumnInfo info, QueryRequest queryRequest)
    throws DialectException
  {
    // A column without an entity belongs to the root; a match by name or alias is tried against
    // the root first, then each link entity in order, and null is returned when nothing matches.
    TableName entity = info.getEntity() == null ? queryRequest.getRootEntity() : info.getEntity();
    if ((StringUtils.equalsIgnoreCase(entity.getName(), queryRequest.getRootEntity().getName())) || 
      (StringUtils.equalsIgnoreCase(entity.getAlias(), queryRequest.getRootEntity().getAlias()))) {
      return queryRequest.getRootEntity();
    }
    for (int l = 0; l < queryRequest.getLinkEntities().size(); l++)
    {
      TableName linkedEntity = queryRequest.getLinkEntities().get(l).getEntity();
      if ((StringUtils.equalsIgnoreCase(entity.getName(), linkedEntity.getName())) || 
        (StringUtils.equalsIgnoreCase(entity.getAlias(), linkedEntity.getAlias())))
      {
        return linkedEntity;
      }
    }
    return null;
  }
  
  /**
   * Turns the limit, offset and count into total-rows, row-offset, page-number and page-size
   * properties. With page size 50, offset 120 and count 10, the results are row offset 20, page 3
   * and total 30. With offset 10 and count 5, the results are total 15, offset 10 and page size
   * 15.
   */
  private void applyPaging()
    throws DialectException
  {
    int totalEntities = 0;
    int entityLimit = 0;
    int entityFetch = 0;
    int pageSize = connection.getInt(SettingNames.PAGE_SIZE, 50);
    
    QueryRequest queryRequest = (QueryRequest)query.getQueryRequest();
    // Without a limit no paging properties are set at all.
    if (queryRequest.getLimit() == null) {
      return;
    }
    int queryCount = queryRequest.getCount();
    int queryOffset = queryRequest.getOffset();
    if (queryOffset < 0) {
      queryOffset = 0;
    }
    // A negative count with a positive offset sends only the row offset.
    if ((queryCount < 0) && (queryOffset > 0)) {
      requestProperties.put(SettingNames.ROW_OFFSET, queryOffset + "");
    }
    if (queryCount >= 0)
    {
      int sum;
      if (queryOffset >= pageSize)
      {
        int rowOffset;
        int pageNumber;
        
        if (queryOffset % pageSize == 0)
        {
          rowOffset = 0;
          pageNumber = queryOffset / pageSize + 1;
          sum = queryCount;
        }
        else
        {
          rowOffset = queryOffset % pageSize;
          pageNumber = queryOffset / pageSize + 1;
          sum = rowOffset + queryCount;
        }
        requestProperties.put(SettingNames.TOTAL_ROWS, sum + "");
        requestProperties.put(SettingNames.ROW_OFFSET, rowOffset + "");
        // A page number already present in requestProperties is kept.
        if ((StringUtils.isEmpty(requestProperties.get(SettingNames.PAGE_NUMBER))) && (pageNumber > 0)) {
          requestProperties.put(SettingNames.PAGE_NUMBER, pageNumber + "");
        }
      }
      else
      {
        if (queryOffset == 0) {
          sum = queryCount;
        } else {
          sum = queryOffset + queryCount;
        }
        requestProperties.put(SettingNames.TOTAL_ROWS, sum + "");
        requestProperties.put(SettingNames.ROW_OFFSET, queryOffset + "");
        // The page size shrinks to the total only when the total is smaller than the configured
        // page size.
        if (pageSize > sum) {
          requestProperties.put(SettingNames.PAGE_SIZE, sum + "");
        }
      }
    }
  }
  
  private void readRowsNext()
    throws DialectException
  {
    // The continuation setting holds: results returned, page count, paging cookie
    if (!StringUtils.isEmpty(request.getSetting("rows@next")))
    {
      // Lines are split on CRLF; non-numeric counts become 0, and lines after the third are
      // ignored.
      String[] rowsNext = StringUtils.split(request.getSetting("rows@next"), "\r\n");
      for (int r = 0; r < rowsNext.length; r++) {
        if (r == 0)
        {
          int number = StringUtils.toInt(rowsNext[0], 0);
          requestProperties.put("resultsreturned", number + "");
        }
        else if (r == 1)
        {
          int number = StringUtils.toInt(rowsNext[1], 0);
          requestProperties.put("pagecount", number + "");
        }
        else if (r == 2)
        {
          String cookieString = rowsNext[2];
          requestProperties.put("cookiestring", cookieString);
        }
      }
    }
  }
  
  private void loadExpressionQuery()
    throws DialectException
  {
    // Query-expression mode: metadata and column mapping come first, because the filter, column
    // and order XML builders read metadataByEntity.
    QueryRequest queryRequest = (QueryRequest)query.getQueryRequest();
    try
    {
      registerEntities(queryRequest);
      mapColumns(queryRequest, metadataByEntity);
      applyPaging();
      requestProperties.put(SettingNames.PROPERTY_FILTER_XML, FilterXmlBuilder.buildFilterCriteria(queryRequest, metadataByEntity));
      requestProperties.put(SettingNames.PROPERTY_COLUMN_XML, FilterXmlBuilder.buildColumnList(queryRequest, metadataByEntity));
      requestProperties.put(SettingNames.PROPERTY_ORDER_XML, FilterXmlBuilder.buildOrderExpression(queryRequest, metadataByEntity));
      requestProperties.put("distinct", String.valueOf(queryRequest.isDistinct()));
    }
    catch (Exception ex)
    {
      throw ExceptionWrapper.wrap(ex);
    }
  }
  
  private String buildFetchFromColumnSet(String columnSet, String entityName)
  {
    Vector columns = new Vector();
    Vector orderAttributes = new Vector();
    Vector orderTypes = new Vector();
    // The parser fills the column and order vectors and returns the filter text; attributes, then
    // order, then filter are placed inside one entity element.
    String filter = parseColumnSetFilter(columnSet, columns, orderAttributes, orderTypes);
    
    StringBuilder fetch = new StringBuilder();
    String attributes = buildAttributeXml(columns);
    String order = buildOrderXml(orderAttributes, orderTypes);
    String filterXml = buildFilterXml(filter);
    
    fetch.append(attributes);
    if (!StringUtils.isEmpty(order)) {
      fetch.append(order);
    }
    if (!StringUtils.isEmpty(filterXml)) {
      fetch.append(filterXml);
    }
    return StringUtils.format("<fetch version=\"1.0\" output-format=\"xml-platform\" mapping=\"logical\" distinct=\"false\">\r\n<entity name=\"{0}\">\r\n{1}</entity>\r\n</fetch>\r\n", new String[] { entityName, fetch
      .toString() });
  }
  
  // The maximum date is rendered once with the local time zone and reused
  private static String resolvePostponeDate(String value)
    throws DialectException
  {
    // The value argument does not affect the result; the rendering is computed on first use and
    // reused by every later call.
    if (cachedPostponeDate == null)
    {
      cachedPostponeDate = StructValue.parse("9999-12-31T23:59:59", false).format("yyyy-MM-dd'T'HH:mm:sszzz");
    }
    return cachedPostponeDate;
  }
  
  private void registerEntities(QueryRequest queryRequest)
    throws DialectException
  {
    // Metadata is loaded once per lower-cased entity name, so an entity that appears more than
    // once, or as both a main and a link entity, is fetched only once.
    EntityMetadata metadata = null;
    ColumnList entities = queryRequest.getEntityList();
    for (int e = 0; e < entities.size(); e++)
    {
      String entityName = ((TableName)entities.get(e)).getName();
      if (!metadataByEntity.containsKey(entityName.toLowerCase()))
      {
        metadata = connection.loadMetadata(null, null, entityName);
        metadataByEntity.put(entityName.toLowerCase(), metadata);
      }
    }
    ColumnList linkEntities = queryRequest.getLinkEntities();
    for (int e = 0; e < linkEntities.size(); e++)
    {
      String entityName = ((LinkEntity)linkEntities.get(e)).getEntityName();
      if (!metadataByEntity.containsKey(entityName.toLowerCase()))
      {
        metadata = connection.loadMetadata(null, null, entityName);
        metadataByEntity.put(entityName.toLowerCase(), metadata);
      }
    }
  }
}
