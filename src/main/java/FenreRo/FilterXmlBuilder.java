package FenreRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the column list, order list and XML criteria of a fetch request from a parsed query,
 * mapping column names through entity metadata keyed by lower-case table name.
 */
public class FilterXmlBuilder
{

  /**
   * Takes an EntityCollection object and a mapping of table names to entity
   * metadata objects for the tables.  Builds a comma-separated list of the
   * data source column names selected from the collection's table.
   *
   * @param oQuery
   *                                  EntityCollection SQL representation
   * @param oEntities
   *                                  Mapping of entity names to entity metadata objects
   * @return the column list, or an empty string if oQuery is null
   * @throws ParseException
   */
  public static String buildColumnList (EntityCollection oQuery, Hashtable<String, EntityMetadata> oEntities) throws ParseException
  {
    // Only this builder accepts a null query; the others dereference it at once.
    if (oQuery == null)
      return ("");
    TableName oTable = oQuery.getTable();

    Vector<String> oNames = new Vector<String> ();
    AttributeList oColumns = oQuery.getColumns ();

    for (int i = 0; i < oColumns.size (); i++)
    {
      AttributeRef oAttr = (AttributeRef) oColumns.get (i);
      TableName oColumnTable = oAttr.getTable ();
      // A star with no table, or qualified by the query's own table, becomes "*"; columns
      // qualified by any other table are left out of the list.
      if (oAttr instanceof AllColumns)
      {
        if (oColumnTable == null)
          oNames.add ("*");
        else if (StringUtil.equalsIgnoreCase (oColumnTable.getName(), oTable.getName ()))
        {
          oNames.add ("*");
        }
      }
      else
      {
        if (oColumnTable == null)
        {
          // Unqualified and own-table columns are emitted under their SourceColumnName property,
          // not the query name.
          EntityMetadata oMetadata = oEntities.get (oTable.getName ()
              .toLowerCase ());
          String sSourceColumn = oMetadata.getColumnProperty (oAttr.getColumnName (), "SourceColumnName");
          oNames.add (sSourceColumn);
        }
        else if (StringUtil.equalsIgnoreCase (oColumnTable.getName(), oTable.getName ()))
        {
          EntityMetadata oMetadata = oEntities.get (oTable.getName ()
              .toLowerCase ());
          String sSourceColumn = oMetadata.getColumnProperty (oAttr.getColumnName (), "SourceColumnName");
          oNames.add (sSourceColumn);
        }
      }
    }

    StringBuilder oSB = new StringBuilder ();
    Enumeration oE = oNames.elements ();
    while (oE.hasMoreElements ())
    {
      String s = (String) oE.nextElement ();
      // The comma goes only between entries, so names a, b, c give "a,b,c"; no columns give "".
      if (oSB.length () == 0)
        oSB.append (s);
      else
        oSB.append (",").append (s);
    }

    return (oSB.toString ());
  }

  /**
   * Takes an EntityCollection object and a mapping of table names to entity
   * metadata objects for the tables.  Translates the where clause of the
   * EntityCollection to an XML criteria fragment.
   *
   * @param oQuery
   *                                  EntityCollection SQL representation
   * @param oEntities
   *                                  Mapping of entity names to entity metadata objects
   * @return the criteria XML fragment
   * @throws ParseException
   */
  public static String buildFilterCriteria (EntityCollection oQuery, Hashtable<String, EntityMetadata> oEntities) throws ParseException
  {
    String sTemplate = "        <a:Criteria xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" >\n"
        + "{0}"
        + "        </a:Criteria>\n";

    StringBuilder oSB = new StringBuilder ();

    // The top level passes bAppend false, so a lone comparison is written as bare Conditions;
    // comparisons under an And/Or group are wrapped in FilterExpression tags instead.
    appendCondition (oSB, oQuery.getWhereClause (), oEntities, oQuery.getTable (), true, false);
    return (StringUtil.format (sTemplate, new String[] { oSB.toString () }));
  }

  /**
   * Takes an EntityCollection object and a mapping of table names to entity
   * metadata objects for the tables.  Builds a comma-separated order by list
   * of data source column names, each followed by asc or desc.
   *
   * @param oQuery
   *                                  EntityCollection SQL representation
   * @param oEntities
   *                                  Mapping of entity names to entity metadata objects
   * @return the order by list
   * @throws ParseException
   */
  public static String buildOrderExpression (EntityCollection oQuery, Hashtable<String, EntityMetadata> oEntities) throws ParseException
  {
    TableName oTable = oQuery.getTable();
    StringBuilder oBuff = new StringBuilder ();
    EntityMetadata oMetadata = oEntities.get (oTable.getName ().toLowerCase ());
    // Maps select-list alias to column name so ORDER BY may name an alias.
    Hashtable oFieldMap = new Hashtable ();
    AttributeList oColumns = oQuery.getColumns ();
    for (int i = 0; i < oColumns.size (); i++)
    {
      oFieldMap.put (((AttributeRef) oColumns.get (i)).getAlias(),
          ((AttributeRef) oColumns.get (i)).getColumnName ());
    }

    AttributeList oOrderBy = oQuery.getOrderByColumns ();
    for (int i = 0; i < oOrderBy.size (); i++)
    {
      SortColumn oSort = (SortColumn) oOrderBy.get (i);
      String sColumn = oSort.getColumnName ();
      boolean bIsColumn = oMetadata.hasColumn (sColumn);
      // Sort columns that are neither metadata columns nor known aliases are silently dropped.
      if (!bIsColumn)
      {
        // The sort column may refer to a select list alias.
        if (oFieldMap.containsKey (sColumn))
        {
          sColumn = (String) oFieldMap.get (sColumn);
        }
        else
          continue;
      }
      String sSortField = oMetadata.getColumnProperty (sColumn, "SourceColumnName");
      // Each entry is the source column plus " asc" or " desc", comma-joined: two sorts give "x
      // asc,y desc".
      if (oBuff.length () > 0)
        oBuff.append (",")
            .append (sSortField)
            .append (oSort.getSortOrder ().equals (SortOrder.Asc) ? " asc" : " desc");
      else
        oBuff.append (sSortField)
            .append (oSort.getSortOrder ().equals (SortOrder.Asc) ? " asc" : " desc");
    }
    return (oBuff.toString ());
  }

  /**
   * This method builds the filter using the specified where clause AST.
   *
   * @param oBuff
   *                                  buffer to write the filter criteria
   * @param oCondition
   *                                  retrieve the contents of this filter in CRM format
   * @param oEntities
   *                                  Mapping of entity names to entity metadata objects
   * @param oEntityRef
   *                                  this table's metadata keys will be used to retrieve
   *                                  the field names.
   * @param bMapValues
   *                                  if true, picklist, status and state values are
   *                                  translated through the column's value mapping
   * @param bAppend
   *                                  if true, wrap each condition in filter expression
   *                                  tags.
   * @throws ParseException
   */
  private static void appendCondition (StringBuilder oBuff,
      ColumnSpec oCondition, Hashtable<String, EntityMetadata> oEntities, TableName oEntityRef,
      boolean bMapValues, boolean bAppend) throws ParseException
  {
    // Only LogicalFilter, NotFilter and GuidIdValue nodes produce output; any other condition type
    // appends nothing.
    if (oCondition instanceof LogicalFilter)
    {
      appendFilterGroup (oBuff, (LogicalFilter) oCondition, oEntityRef, oEntities, bMapValues);
    }
    else if (oCondition instanceof NotFilter)
    {
      NotFilter oNot = (NotFilter) oCondition;
      // The operand of NOT must be a comparison; the cast fails otherwise.
      GuidIdValue oComparison = (GuidIdValue) oNot.getOperand ();
      String sOp = "";
      // Upper-casing lets "like" or "is not" match. Each operator is replaced by its negation, so
      // NOT (a >= 5) is sent as LessThan and NOT (a IS NULL) as NotNull.
      String sSqlOp = oComparison.getOperator ().toUpperCase ();
      if (sSqlOp.equals ("="))
      {
        sOp = "NotEqual";
      }
      else if (sSqlOp.equals (">="))
      {
        sOp = "LessThan";
      }
      else if (sSqlOp.equals ("<>") || sSqlOp.equals ("!="))
      {
        sOp = "Equal";
      }
      else if (sSqlOp.equals ("<="))
      {
        sOp = "GreaterThan";
      }
      else if (sSqlOp.equals ("<"))
      {
        sOp = "GreaterEqual";
      }
      else if (sSqlOp.equals (">"))
      {
        sOp = "LessEqual";
      }
      else if (sSqlOp.equals ("LIKE"))
      {
        sOp = "NotLike";
      }
      else if (sSqlOp.equals ("NOT LIKE"))
      {
        sOp = "Like";
      }
      else if (sSqlOp.equals ("IS"))
      {
        sOp = "NotNull";
      }
      else if (sSqlOp.equals ("IS NOT"))
      {
        sOp = "Null";
      }
      else if (sSqlOp.equals ("IN"))
      {
        sOp = "NotIn";
      }
      else if (sSqlOp.equals ("NOT IN"))
      {
        sOp = "In";
      }
      else if (sSqlOp.equals ("CONTAINS"))
      {
        sOp = "DoesNotContain";
      }
      // An operator not listed leaves sOp empty, which is handled as a single-value condition.
      appendComparison (oBuff, oComparison, oEntityRef, sOp, oEntities, bMapValues, bAppend);
    }
    else if (oCondition instanceof GuidIdValue)
    {
      GuidIdValue oComparison = (GuidIdValue) oCondition;
      // Same operator table without negation.
      String sSqlOp = oComparison.getOperator ().toUpperCase ();
      String sOp = "";
      if (sSqlOp.equals ("="))
      {
        sOp = "Equal";
      }
      else if (sSqlOp.equals (">="))
      {
        sOp = "GreaterEqual";
      }
      else if (sSqlOp.equals ("<>") || sSqlOp.equals ("!="))
      {
        sOp = "NotEqual";
      }
      else if (sSqlOp.equals ("<="))
      {
        sOp = "LessEqual";
      }
      else if (sSqlOp.equals ("<"))
      {
        sOp = "LessThan";
      }
      else if (sSqlOp.equals (">"))
      {
        sOp = "GreaterThan";
      }
      else if (sSqlOp.equals ("IS"))
      {
        sOp = "Null";
      }
      else if (sSqlOp.equals ("IS NOT"))
      {
        sOp = "NotNull";
      }
      else if (sSqlOp.equals ("CONTAINS"))
      {
        sOp = "Contains";
      }
      else if (sSqlOp.equals ("LIKE"))
      {
        sOp = "Like";
      }
      else if (sSqlOp.equals ("NOT LIKE"))
      {
        sOp = "NotLike";
      }
      else if (sSqlOp.equals ("IN"))
      {
        sOp = "In";
      }
      else if (sSqlOp.equals ("NOT IN"))
      {
        sOp = "NotIn";
      }
      appendComparison (oBuff, oComparison, oEntityRef, sOp, oEntities, bMapValues, bAppend);
    }
  }

  /**
   * This method builds the filter operator text element for the filter xml
   * string.
   *
   * @param oBuff
   *                                  buffer to hold XML filter fragment
   * @param oOperator
   *                                  And/Or enumeration operator
   * @throws ParseException
   */
  private static void appendFilterOperator (StringBuilder oBuff, LogicalOperator oOperator)
      throws ParseException
  {
    // Any operator other than And or Or writes no FilterOperator element.
    if (oOperator.equals (LogicalOperator.And))
    {
      oBuff.append ("          <b:FilterOperator>And</b:FilterOperator>\n");
    }
    else if (oOperator.equals (LogicalOperator.Or))
      oBuff.append ("          <b:FilterOperator>Or</b:FilterOperator>\n");
  }

  /**
   * This method builds the filter expression using a hierarchical set of nested
   * XML filter elements.
   *
   * @param oBuff
   *                                  buffer to hold XML filter fragment
   * @param oFilter
   *          retrieve the contents of this filter in CRM format
   * @param oEntityRef
   *                                  this table's metadata keys will be used to retrieve
   *                                  the field names.
   * @param oEntities
   *                                  Mapping of entity names to entity metadata objects
   * @param bMapValues
   *                                  passed on as the value translation flag of both
   *                                  operands
   * @throws ParseException
   */
  private static void appendFilterGroup (StringBuilder oBuff,
      LogicalFilter oFilter, TableName oEntityRef,
      Hashtable<String, EntityMetadata> oEntities, boolean bMapValues) throws ParseException
  {
    // The operator element precedes the Filters block it applies to.
    appendFilterOperator (oBuff, oFilter.getOperator ());
    oBuff.append ("          <b:Filters>\n");
    // Both operands are always wrapped in FilterExpression tags, and nesting recurses to any
    // depth.
    appendCondition (oBuff, oFilter.getLeft (), oEntities, oEntityRef, bMapValues, true);
    appendCondition (oBuff, oFilter.getRight (), oEntities, oEntityRef, bMapValues, true);
    oBuff.append ("          </b:Filters>\n");
  }

  /**
   * This method builds comparison filter text for the filter xml string.
   *
   * @param oBuff
   *                                  buffer to hold XML filter fragment
   * @param oComparison
   *          retrieve the contents of this filter in CRM format
   * @param oEntityRef
   *                                  this table's metadata keys will be used to retrieve
   *                                  the field names.
   * @param sColOp
   *                                  CRM operator values IE: "Equal", "NotEqual"
   * @param oEntities
   *                                  Mapping of entity names to entity metadata objects
   * @param bMapValues
   *                                  if true, translate values through the value mapping
   * @param bAppend
   *                                  if true, wrap the condition in filter expression tags
   * @return the buffer contents, or an empty string if the column is unknown
   * @throws ParseException
   */
  private static String appendComparison (StringBuilder oBuff,
      GuidIdValue oComparison, TableName oEntityRef, String sColOp,
      Hashtable<String, EntityMetadata> oEntities, boolean bMapValues, boolean bAppend) throws ParseException
  {
    String sColumn = "";
    // The column is the left side if it is a name, else the right side, so "5 = col" still finds
    // col.
    if (oComparison.getLeft() instanceof NamedAttribute)
      sColumn = ((NamedAttribute) oComparison.getLeft()).getName ();
    if (StringUtil.isEmpty(sColumn) && oComparison.getRight() instanceof NamedAttribute)
      sColumn = ((NamedAttribute) oComparison.getRight()).getName ();

    EntityMetadata oMetadata = oEntities.get (oEntityRef.getName ().toLowerCase ());
    // A column the entity metadata does not know produces no output and returns "".
    if (!oMetadata.hasColumn (sColumn))
      return ("");
    String sColValue = "";
    // The value is read only from a literal on the right; in every other case it stays "".
    if (oComparison.getRight() instanceof LiteralExpression)
    {
      LiteralExpression oLitExp = (LiteralExpression) oComparison.getRight();
      sColValue = oLitExp.getValue ().asString(null);
    }
    // A null value or the literal NULL (any case) turns Equal into Null and NotEqual into NotNull,
    // so "col = NULL" becomes a Null test.
    if (sColValue == null || StringUtil.equalsIgnoreCase("NULL", sColValue)) // is this a comparison to null?
    {
      if ("Equal".equals (sColOp))
        sColOp = "Null";
      else if ("NotEqual".equals (sColOp))
        sColOp = "NotNull";
    }
    
    String sMapping = oMetadata.getColumnProperty (sColumn, "Values");
    String sExtraCombineKey = oMetadata.getColumnProperty (sColumn, "ExtraCombineKey");
    String sFieldAlias = oMetadata.getColumnProperty (sColumn, "sourcecolumnname");
    String sFieldType = oMetadata.getColumnProperty (sColumn, "datasourcedatatype");

    // Handle ExtraCombineKey case
    if (!StringUtil.isEmpty(sExtraCombineKey))
    {
      // The value combines the column value and the extra key value.
      String[] sParts = StringUtil.split(sColValue,
          BaseFetchLoader.valueSeparator);
      // Exactly two parts give two conditions with the same operator: the first on the source
      // column, the second on the extra key column typed by extraCombineType.
      if (sParts.length == 2)
      {
        appendValueFilter (oBuff, sFieldAlias, sColOp, oComparison, sParts[0], oMetadata.getColumnProperty (
            sColumn, "datasourcedatatype"), sMapping, bMapValues, bAppend);
        String sExtraColumnValue = sParts[1];
        appendValueFilter (oBuff, oMetadata.getColumnProperty (sColumn,
            "extraCombineKey"), sColOp, oComparison, sExtraColumnValue, oMetadata.getColumnProperty (sColumn,
            "extraCombineType"), sMapping, bMapValues, bAppend);
      }
      else if (sColOp.equals ("Null") || sColOp.equals ("NotNull"))
      {
        appendValueFilter (oBuff, sFieldAlias, sColOp, oComparison, sColValue, sFieldType,
            sMapping, bMapValues, bAppend);
      }
      else
      {
        // Any other part count is rejected before anything is appended.
        throw ErrorFactory.create ("The value of {0} must be two values separated by '{1}'.", sColumn, BaseFetchLoader.valueSeparator);
      }
    }
    else
    {
      appendValueFilter (oBuff, sFieldAlias, sColOp, oComparison, sColValue, sFieldType,
          sMapping, bMapValues, bAppend);
    }
    // Returns the whole buffer, not only this comparison; the callers here ignore it.
    return (oBuff.toString ());
  }

  /**
   * This method builds a filter snippet using the specified CRM field
   * information. If "in" operator is used, multiple values are
   * appended. For other cases, append one value item.
   *
   * @param oBuff
   * @param sFieldName
   * @param sOp
   * @param oComparison
   * @param sColValue
   * @param sFieldType
   * @param sValuesMapping
   * @param bMapValues
   * @param bAppend
   * @throws ParseException
   */
  private static void appendValueFilter (StringBuilder oBuff,
      String sFieldName, String sOp, GuidIdValue oComparison, String sColValue,
      String sFieldType, String sValuesMapping, boolean bMapValues, boolean bAppend)
      throws ParseException
  {
    // Null tests carry no value, so the Values element is written empty.
    if (sOp.equals ("NotNull") || sOp.equals ("Null"))
    {
      String sStatement = StringUtil.format (bAppend ? "            <b:FilterExpression>\n"
          + "              <a:Conditions>\n"
          + "                <a:ConditionExpression>\n"
          + "                  <a:AttributeName>{0}</a:AttributeName>\n"
          + "                  <a:Operator>{1}</a:Operator>\n"
          + "                  <a:Values xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n"
          + "{2}"
          + "                  </a:Values>\n"
          + "                </a:ConditionExpression>\n"
          + "              </a:Conditions>\n"
          + "            </b:FilterExpression>\n"
          : "            <a:Conditions>\n"
              + "              <a:ConditionExpression>\n"
              + "                <a:AttributeName>{0}</a:AttributeName>\n"
              + "                <a:Operator>{1}</a:Operator>\n"
              + "                <a:Values xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n"
              + "{2}"
              + "                </a:Values>\n"
              + "              </a:ConditionExpression>\n"
              + "            </a:Conditions>\n",
          new String[] { sFieldName, sOp, "" });
      oBuff.append (sStatement);
    }
    else if (sOp.equals ("NotIn") || sOp.equals ("In"))
    {
      ColumnSpec oRight = oComparison.getRight ();
      StringBuilder oSubBuff = new StringBuilder ();
      // In and NotIn take their values only from a ValueList on the right; with any other right
      // side nothing is appended.
      if (oRight instanceof ValueList)
      {
        for (ColumnSpec exp : ((ValueList) oRight).getValues ())
        {
          String sValue = "";
          try
          {
            sValue = exp.getValue ().asString ("");
          }
          catch (Exception e1)
          {
            // Any failure converting a list value is rethrown wrapped.
            throw ExceptionWrapper.wrap (e1);
          }
          if (bMapValues)
          {
            // With value mapping on, an IN list on a statuscode column is rejected.
            if (StringUtil.equalsIgnoreCase (sFieldType, "statuscode"))
            {
              throw CrmException.create(
                  "Specifying the StatusCode field in the WHERE clause is not supported.");
            }
            // Picklist, status and state values are translated through the column's Values mapping
            // before typing.
            if (StringUtil.equalsIgnoreCase ("picklist", sFieldType)
                || StringUtil.equalsIgnoreCase ("status", sFieldType)
                || StringUtil.equalsIgnoreCase ("state", sFieldType))
            {
              sValue = BaseFetchLoader.mapValue (sFieldName, sFieldType,
                      sValue, sValuesMapping, null);
            }
          }
          // Each value becomes a typed anyType item; an integer column with "3" gives
          // i:type="c:int" in the XML Schema namespace.
          String sTypeInfo[] = toXmlTypeInfo (sFieldType, sValue);
          String sValueXml = StringUtil.format (
              "<b:anyType i:type=\"c:{0}\" xmlns:c=\"{1}\">{2}</b:anyType>\n",
              new String[] { sTypeInfo[0], sTypeInfo[1], sTypeInfo[2] });
          oSubBuff.append (sValueXml);
        }
        String sStatement = StringUtil.format (bAppend ? "            <b:FilterExpression>\n"
                + "              <a:Conditions>\n"
                + "                <a:ConditionExpression>\n"
                + "                  <a:AttributeName>{0}</a:AttributeName>\n"
                + "                  <a:Operator>{1}</a:Operator>\n"
                + "                  <a:Values xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n"
                + "{2}"
                + "                  </a:Values>\n"
                + "                </a:ConditionExpression>\n"
                + "              </a:Conditions>\n"
                + "            </b:FilterExpression>\n"
                : "            <a:Conditions>\n"
                    + "              <a:ConditionExpression>\n"
                    + "                <a:AttributeName>{0}</a:AttributeName>\n"
                    + "                <a:Operator>{1}</a:Operator>\n"
                    + "                <a:Values xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n"
                    + "{2}"
                    + "                </a:Values>\n"
                    + "              </a:ConditionExpression>\n"
                    + "            </a:Conditions>\n",
            new String[] { sFieldName, sOp, oSubBuff.toString () });
        oBuff.append (sStatement);
      }
    }
    // Normal cases, it only adds one value
    else
    {
      // Single values get the same picklist, status and state translation as list values.
      if ((StringUtil.equalsIgnoreCase ("picklist", sFieldType)
          || StringUtil.equalsIgnoreCase ("status", sFieldType) || StringUtil.equalsIgnoreCase (
          "state", sFieldType)) && bMapValues)
      {
        sColValue = BaseFetchLoader.mapValue (sFieldName, sFieldType,
                sColValue, sValuesMapping, null);
      }
      String sTypeInfo[] = toXmlTypeInfo (sFieldType, sColValue);
      String sValueXml = StringUtil.format (
          "<b:anyType i:type=\"c:{0}\" xmlns:c=\"{1}\">{2}</b:anyType>\n",
          new String[] { sTypeInfo[0], sTypeInfo[1], sTypeInfo[2] });

      String sStatement = StringUtil.format (bAppend ? "            <b:FilterExpression>\n"
              + "              <a:Conditions>\n"
              + "                <a:ConditionExpression>\n"
              + "                  <a:AttributeName>{0}</a:AttributeName>\n"
              + "                  <a:Operator>{1}</a:Operator>\n"
              + "                  <a:Values xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n"
              + "{2}"
              + "                  </a:Values>\n"
              + "                </a:ConditionExpression>\n"
              + "              </a:Conditions>\n"
              + "            </b:FilterExpression>\n"
              : "            <a:Conditions>\n"
                  + "              <a:ConditionExpression>\n"
                  + "                <a:AttributeName>{0}</a:AttributeName>\n"
                  + "                <a:Operator>{1}</a:Operator>\n"
                  + "                <a:Values xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n"
                  + "{2}"
                  + "                </a:Values>\n"
                  + "              </a:ConditionExpression>\n"
                  + "            </a:Conditions>\n",
          new String[] { sFieldName, sOp, sValueXml });
      oBuff.append (sStatement);
    }
  }

  /**
   * This method returns the corresponding XmlType information based on the
   * specified in value type parameter.
   *
   * @param sInputValueType
   * @param sCrmValue
   * @return the xml type, its namespace and the value
   * @throws ParseException
   *                                  if the data type is not supported
   */
  private static String[] toXmlTypeInfo (String sInputValueType, String sCrmValue)
      throws ParseException
  {
    // Type names match in any case. Each maps to an XML type and namespace: "Money" becomes
    // decimal, "lookup" becomes guid in the serialization namespace.
    String sXmlType = sInputValueType.toLowerCase ();
    String sNameSpaces = "";
    String sCrmValueType = sCrmValue;
    if (sXmlType.equals ("bigint"))
    {
      sXmlType = "long";
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
    }
    else if (sXmlType.equals ("boolean"))
    {
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
      // xsd:boolean accepts only lower-case true or false, so "True" becomes "true".
      sCrmValueType = sCrmValueType.toLowerCase ();
    }
    else if (sXmlType.equals ("calendarrules"))
    {
      sNameSpaces = "";
    }
    else if (sXmlType.equals ("datetime"))
    {
      sXmlType = "dateTime";
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
    }
    else if (sXmlType.equals ("decimal"))
    {
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
    }
    else if (sXmlType.equals ("double"))
    {
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
    }
    else if (sXmlType.equals ("entityname"))
    {
      sNameSpaces = "";
    }
    else if (sXmlType.equals ("integer"))
    {
      sXmlType = "int";
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
    }
    else if (sXmlType.equals ("lookup") || sXmlType.equals ("owner")
        || sXmlType.equals ("customer"))
    {
      sXmlType = "guid";
      sNameSpaces = "http://schemas.microsoft.com/2003/10/Serialization/";
    }
    else if (sXmlType.equals ("managedproperty"))
    {
      sNameSpaces = "";
    }
    else if (sXmlType.equals ("memo"))
    {
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
      sXmlType = "string";
    }
    else if (sXmlType.equals ("money"))
    {
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
      sXmlType = "decimal";
    }
    else if (sXmlType.equals ("partylist"))
    {
      sNameSpaces = "";
    }
    else if (sXmlType.equals ("picklist"))
    {
      sXmlType = "int";
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
    }
    else if (sXmlType.equals ("state"))
    {
      sXmlType = "int";
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
    }
    else if (sXmlType.equals ("status"))
    {
      sXmlType = "int";
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
    }
    else if (sXmlType.equals ("string"))
    {
      sNameSpaces = "http://www.w3.org/2001/XMLSchema";
    }
    else if (sXmlType.equals ("guid") || sXmlType.equals ("uniqueidentifier"))
    {
      sXmlType = "guid";
      sNameSpaces = "http://schemas.microsoft.com/2003/10/Serialization/";
    }
    else if (sXmlType.equals ("virtual"))
    {
      sNameSpaces = "";
    }

    // Types left with an empty namespace (calendarrules, entityname, managedproperty, partylist,
    // virtual) and unknown types are all rejected here.
    if (StringUtil.isEmpty(sNameSpaces))
    {
      throw CrmException.createFormatted("The data type {0} is not currently supported.", new Object[] {sInputValueType });
    }

    String[] sInfo = new String[3];
    sInfo[0] = sXmlType;
    sInfo[1] = sNameSpaces;
    // The value is escaped so its text cannot break the surrounding XML.
    sInfo[2] = escapeXmlText (sCrmValueType);
    return sInfo;
  }

  /**
   * Replaces the five XML special characters; a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null
   * stays null.
   */
  private static String escapeXmlText (String sValue)
  {
    if (sValue == null)
      return null;
    StringBuilder oSB = new StringBuilder (sValue.length ());
    for (int i = 0; i < sValue.length (); i++)
    {
      char c = sValue.charAt (i);
      switch (c)
      {
        case '&': oSB.append ("&amp;"); break;
        case '<': oSB.append ("&lt;"); break;
        case '>': oSB.append ("&gt;"); break;
        case '"': oSB.append ("&quot;"); break;
        case '\'': oSB.append ("&apos;"); break;
        default: oSB.append (c);
      }
    }
    return oSB.toString ();
  }

}
