package FenreRo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FilterXmlBuilder
{

  /**
   * Takes an EntityCollection object and a mapping of table names to entity
   * metadata objects for the tables.  Builds a comma-separated list of the
   * data source column names selected from the collection's table.
   *
   * @param oT
   *                                  EntityCollection SQL representation
   * @param rsCmd
   *                                  Mapping of entity names to entity metadata objects
   * @return the column list, or an empty string if oT is null
   * @throws ParseException
   */
  public static String buildColumnList (EntityCollection oT, Hashtable<String, EntityMetadata> rsCmd) throws ParseException
  {
    if (oT == null)
      return ("");
    TableName pD = oT.getTable();

    Vector<String> oL = new Vector<String> ();
    AttributeList oMC = oT.getColumns ();

    for (int iX = 0; iX < oMC.size (); iX++)
    {
      AttributeRef oAttr = (AttributeRef) oMC.get (iX);
      TableName pDC = oAttr.getTable ();
      if (oAttr instanceof AllColumns)
      {
        if (pDC == null)
          oL.add ("*");
        else if (StringUtil.equalsIgnoreCase (pDC.getName(), pD.getName ()))
        {
          oL.add ("*");
        }
      }
      else
      {
        if (pDC == null)
        {
          EntityMetadata rsE = (EntityMetadata) rsCmd.get (pD.getName ()
              .toLowerCase ());
          String rA = rsE.getColumnProperty (oAttr.getColumnName (), "SourceColumnName");
          oL.add (rA);
        }
        else if (StringUtil.equalsIgnoreCase (pDC.getName(), pD.getName ()))
        {
          EntityMetadata rsE = (EntityMetadata) rsCmd.get (pD.getName ()
              .toLowerCase ());
          String rA = rsE.getColumnProperty (oAttr.getColumnName (), "SourceColumnName");
          oL.add (rA);
        }
      }
    }

    StringBuilder oSB = new StringBuilder ();
    Enumeration oE = oL.elements ();
    while (oE.hasMoreElements ())
    {
      String s = (String) oE.nextElement ();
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
   * @param oT
   *                                  EntityCollection SQL representation
   * @param rsCmd
   *                                  Mapping of entity names to entity metadata objects
   * @return the criteria XML fragment
   * @throws ParseException
   */
  public static String buildFilterCriteria (EntityCollection oT, Hashtable<String, EntityMetadata> rsCmd) throws ParseException
  {
    String sTemplate = "        <a:Criteria xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" >\n"
        + "{0}"
        + "        </a:Criteria>\n";

    StringBuilder oSB = new StringBuilder ();

    appendCondition (oSB, oT.getWhereClause (), rsCmd, oT.getTable (), true, false);
    return (StringUtil.format (sTemplate, new String[] { oSB.toString () }));
  }

  /**
   * Takes an EntityCollection object and a mapping of table names to entity
   * metadata objects for the tables.  Builds a comma-separated order by list
   * of data source column names, each followed by asc or desc.
   *
   * @param oT
   *                                  EntityCollection SQL representation
   * @param rsCmd
   *                                  Mapping of entity names to entity metadata objects
   * @return the order by list
   * @throws ParseException
   */
  public static String buildOrderExpression (EntityCollection oT, Hashtable<String, EntityMetadata> rsCmd) throws ParseException
  {
    TableName pD = oT.getTable();
    StringBuilder oBuff = new StringBuilder ();
    EntityMetadata rsE = (EntityMetadata) rsCmd.get (pD.getName ().toLowerCase ());
    Hashtable oFieldMap = new Hashtable ();
    AttributeList oMC = oT.getColumns ();
    for (int i = 0; i < oMC.size (); i++)
    {
      oFieldMap.put (((AttributeRef) oMC.get (i)).getAlias(),
          ((AttributeRef) oMC.get (i)).getColumnName ());
    }

    AttributeList oAL = oT.getOrderByColumns ();
    for (int i = 0; i < oAL.size (); i++)
    {
      SortColumn oC = (SortColumn) oAL.get (i);
      String rA = oC.getColumnName ();
      boolean bIsOnFetch = rsE.hasColumn (rA);
      if (!bIsOnFetch)
      {
        // The sort column may refer to a select list alias.
        if (oFieldMap.containsKey (rA))
        {
          rA = (String) oFieldMap.get (rA);
        }
        else
          continue;
      }
      String sSortField = rsE.getColumnProperty (rA, "SourceColumnName");
      if (oBuff.length () > 0)
        oBuff.append (",")
            .append (sSortField)
            .append (oC.getSortOrder ().equals (SortOrder.Asc) ? " asc" : " desc");
      else
        oBuff.append (sSortField)
            .append (oC.getSortOrder ().equals (SortOrder.Asc) ? " asc" : " desc");
    }
    return (oBuff.toString ());
  }

  /**
   * This method builds the filter using the specified where clause AST.
   *
   * @param oBuff
   *                                  buffer to write the filter criteria
   * @param oMainFilter
   *                                  retrieve the contents of this filter in CRM format
   * @param rsCmd
   *                                  Mapping of entity names to entity metadata objects
   * @param oEntityRef
   *                                  this table's metadata keys will be used to retrieve
   *                                  the field names.
   * @param bIsRoot
   *                                  if true, picklist, status and state values are
   *                                  translated through the column's value mapping
   * @param bAppend
   *                                  if true, wrap each condition in filter expression
   *                                  tags.
   * @throws ParseException
   */
  private static void appendCondition (StringBuilder oBuff,
      ColumnSpec oMainFilter, Hashtable<String, EntityMetadata> rsCmd, TableName oEntityRef,
      boolean bIsRoot, boolean bAppend) throws ParseException
  {
    if (oMainFilter instanceof LogicalFilter)
    {
      appendFilterGroup (oBuff, (LogicalFilter) oMainFilter, oEntityRef, rsCmd, bIsRoot);
    }
    else if (oMainFilter instanceof NotFilter)
    {
      NotFilter oNF = (NotFilter) oMainFilter;
      GuidIdValue oCF = (GuidIdValue) oNF.getOperand ();
      String sOp = "";
      String sOr = oCF.getOperator ().toUpperCase ();
      if (sOr.equals ("="))
      {
        sOp = "NotEqual";
      }
      else if (sOr.equals (">="))
      {
        sOp = "LessThan";
      }
      else if (sOr.equals ("<>") || sOr.equals ("!="))
      {
        sOp = "Equal";
      }
      else if (sOr.equals ("<="))
      {
        sOp = "GreaterThan";
      }
      else if (sOr.equals ("<"))
      {
        sOp = "GreaterEqual";
      }
      else if (sOr.equals (">"))
      {
        sOp = "LessEqual";
      }
      else if (sOr.equals ("LIKE"))
      {
        sOp = "NotLike";
      }
      else if (sOr.equals ("NOT LIKE"))
      {
        sOp = "Like";
      }
      else if (sOr.equals ("IS"))
      {
        sOp = "NotNull";
      }
      else if (sOr.equals ("IS NOT"))
      {
        sOp = "Null";
      }
      else if (sOr.equals ("IN"))
      {
        sOp = "NotIn";
      }
      else if (sOr.equals ("NOT IN"))
      {
        sOp = "In";
      }
      else if (sOr.equals ("CONTAINS"))
      {
        sOp = "DoesNotContain";
      }
      appendComparison (oBuff, oCF, oEntityRef, sOp, rsCmd, bIsRoot, bAppend);
    }
    else if (oMainFilter instanceof GuidIdValue)
    {
      GuidIdValue oCF = (GuidIdValue) oMainFilter;
      String sOr = oCF.getOperator ().toUpperCase ();
      String sOp = "";
      if (sOr.equals ("="))
      {
        sOp = "Equal";
      }
      else if (sOr.equals (">="))
      {
        sOp = "GreaterEqual";
      }
      else if (sOr.equals ("<>") || sOr.equals ("!="))
      {
        sOp = "NotEqual";
      }
      else if (sOr.equals ("<="))
      {
        sOp = "LessEqual";
      }
      else if (sOr.equals ("<"))
      {
        sOp = "LessThan";
      }
      else if (sOr.equals (">"))
      {
        sOp = "GreaterThan";
      }
      else if (sOr.equals ("IS"))
      {
        sOp = "Null";
      }
      else if (sOr.equals ("IS NOT"))
      {
        sOp = "NotNull";
      }
      else if (sOr.equals ("CONTAINS"))
      {
        sOp = "Contains";
      }
      else if (sOr.equals ("LIKE"))
      {
        sOp = "Like";
      }
      else if (sOr.equals ("NOT LIKE"))
      {
        sOp = "NotLike";
      }
      else if (sOr.equals ("IN"))
      {
        sOp = "In";
      }
      else if (sOr.equals ("NOT IN"))
      {
        sOp = "NotIn";
      }
      appendComparison (oBuff, oCF, oEntityRef, sOp, rsCmd, bIsRoot, bAppend);
    }
  }

  /**
   * This method builds the filter operator text element for the filter xml
   * string.
   *
   * @param oBuff
   *                                  buffer to hold XML filter fragment
   * @param oFO
   *                                  And/Or enumeration operator
   * @throws ParseException
   */
  private static void appendFilterOperator (StringBuilder oBuff, LogicalOperator oFO)
      throws ParseException
  {
    if (oFO.equals (LogicalOperator.And))
    {
      oBuff.append ("          <b:FilterOperator>And</b:FilterOperator>\n");
    }
    else if (oFO.equals (LogicalOperator.Or))
      oBuff.append ("          <b:FilterOperator>Or</b:FilterOperator>\n");
  }

  /**
   * This method builds the filter expression using a hierarchical set of nested
   * XML filter elements.
   *
   * @param oBuff
   *                                  buffer to hold XML filter fragment
   * @param oCF
   *          retrieve the contents of this filter in CRM format
   * @param oEntityRef
   *                                  this table's metadata keys will be used to retrieve
   *                                  the field names.
   * @param rsCmd
   *                                  Mapping of entity names to entity metadata objects
   * @param bAppend
   *                                  passed on as the value translation flag of both
   *                                  operands
   * @throws ParseException
   */
  private static void appendFilterGroup (StringBuilder oBuff,
      LogicalFilter oCF, TableName oEntityRef,
      Hashtable<String, EntityMetadata> rsCmd, boolean bAppend) throws ParseException
  {
    appendFilterOperator (oBuff, oCF.getOperator ());
    oBuff.append ("          <b:Filters>\n");
    appendCondition (oBuff, oCF.getLeft (), rsCmd, oEntityRef, bAppend, true);
    appendCondition (oBuff, oCF.getRight (), rsCmd, oEntityRef, bAppend, true);
    oBuff.append ("          </b:Filters>\n");
  }

  /**
   * This method builds comparison filter text for the filter xml string.
   *
   * @param oBuff
   *                                  buffer to hold XML filter fragment
   * @param oICF
   *          retrieve the contents of this filter in CRM format
   * @param oEntityRef
   *                                  this table's metadata keys will be used to retrieve
   *                                  the field names.
   * @param sColOp
   *                                  CRM operator values IE: "Equal", "NotEqual"
   * @param rsCmd
   *                                  Mapping of entity names to entity metadata objects
   * @param bIsRoot
   *                                  if true, translate values through the value mapping
   * @param bAppend
   *                                  if true, wrap the condition in filter expression tags
   * @return the buffer contents, or an empty string if the column is unknown
   * @throws ParseException
   */
  private static String appendComparison (StringBuilder oBuff,
      GuidIdValue oICF, TableName oEntityRef, String sColOp,
      Hashtable<String, EntityMetadata> rsCmd, boolean bIsRoot, boolean bAppend) throws ParseException
  {
    String sColumn = "";
    if (oICF.getLeft() instanceof NamedAttribute)
      sColumn = ((NamedAttribute) oICF.getLeft()).getName ();
    if (StringUtil.isEmpty(sColumn) && oICF.getRight() instanceof NamedAttribute)
      sColumn = ((NamedAttribute) oICF.getRight()).getName ();

    EntityMetadata rsE = (EntityMetadata) rsCmd.get (oEntityRef.getName ().toLowerCase ());
    if (!rsE.hasColumn (sColumn))
      return ("");
    String sColValue = "";
    if (oICF.getRight() instanceof LiteralExpression)
    {
      LiteralExpression oLitExp = (LiteralExpression) oICF.getRight();
      sColValue = oLitExp.getValue ().asString((String) null);
    }
    if (sColValue == null || StringUtil.equalsIgnoreCase("NULL", sColValue)) // is this a comparison to null?
    {
      if ("Equal".equals (sColOp))
        sColOp = "Null";
      else if ("NotEqual".equals (sColOp))
        sColOp = "NotNull";
    }
    
    String sMapping = rsE.getColumnProperty (sColumn, "Values");
    String sExtraCombineKey = rsE.getColumnProperty (sColumn, "ExtraCombineKey");
    String sFieldAlias = rsE.getColumnProperty (sColumn, "sourcecolumnname");
    String sFieldType = rsE.getColumnProperty (sColumn, "datasourcedatatype");

    // Handle ExtraCombineKey case
    if (!StringUtil.isEmpty(sExtraCombineKey))
    {
      // The value combines the column value and the extra key value.
      String[] sTmp = StringUtil.split(sColValue,
          BaseFetchLoader.valueSeparator);
      if (sTmp.length == 2)
      {
        appendValueFilter (oBuff, sFieldAlias, sColOp, oICF, sTmp[0], rsE.getColumnProperty (
            sColumn, "datasourcedatatype"), sMapping, bIsRoot, bAppend);
        String sExtraColumnValue = sTmp[1];
        appendValueFilter (oBuff, rsE.getColumnProperty (sColumn,
            "extraCombineKey"), sColOp, oICF, sExtraColumnValue, rsE.getColumnProperty (sColumn,
            "extraCombineType"), sMapping, bIsRoot, bAppend);
      }
      else if (sColOp.equals ("Null") || sColOp.equals ("NotNull"))
      {
        appendValueFilter (oBuff, sFieldAlias, sColOp, oICF, sColValue, sFieldType,
            sMapping, bIsRoot, bAppend);
      }
      else
      {
        throw ErrorFactory.create ("The value of {0} must be two values separated by '{1}'.", sColumn, BaseFetchLoader.valueSeparator);
      }
    }
    else
    {
      appendValueFilter (oBuff, sFieldAlias, sColOp, oICF, sColValue, sFieldType,
          sMapping, bIsRoot, bAppend);
    }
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
   * @param oICF
   * @param sColValue
   * @param sFieldType
   * @param sValuesMapping
   * @param bIsRoot
   * @param bAppend
   * @throws ParseException
   */
  private static void appendValueFilter (StringBuilder oBuff,
      String sFieldName, String sOp, GuidIdValue oICF, String sColValue,
      String sFieldType, String sValuesMapping, boolean bIsRoot, boolean bAppend)
      throws ParseException
  {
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
      ColumnSpec ASTValue = oICF.getRight ();
      StringBuilder oSubBuff = new StringBuilder ();
      if (ASTValue instanceof ValueList)
      {
        for (ColumnSpec exp : ((ValueList) ASTValue).getValues ())
        {
          String sxmlValue = "";
          try
          {
            sxmlValue = exp.getValue ().asString ("");
          }
          catch (Exception e1)
          {
            throw ExceptionWrapper.wrap ((Throwable) e1);
          }
          if (bIsRoot)
          {
            if (StringUtil.equalsIgnoreCase (sFieldType, "statuscode"))
            {
              throw CrmException.create(
                  "Specifying the StatusCode field in the WHERE clause is not supported.");
            }
            if (StringUtil.equalsIgnoreCase ("picklist", sFieldType)
                || StringUtil.equalsIgnoreCase ("status", sFieldType)
                || StringUtil.equalsIgnoreCase ("state", sFieldType))
            {
              sxmlValue = BaseFetchLoader.mapValue (sFieldName, sFieldType,
                      sxmlValue, sValuesMapping, null);
            }
          }
          String sTypeInfo[] = toXmlTypeInfo (sFieldType, sxmlValue);
          String sTmp = StringUtil.format (
              "<b:anyType i:type=\"c:{0}\" xmlns:c=\"{1}\">{2}</b:anyType>\n",
              new String[] { sTypeInfo[0], sTypeInfo[1], sTypeInfo[2] });
          oSubBuff.append (sTmp);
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
      if ((StringUtil.equalsIgnoreCase ("picklist", sFieldType)
          || StringUtil.equalsIgnoreCase ("status", sFieldType) || StringUtil.equalsIgnoreCase (
          "state", sFieldType)) && bIsRoot)
      {
        sColValue = BaseFetchLoader.mapValue (sFieldName, sFieldType,
                sColValue, sValuesMapping, null);
      }
      String sTypeInfo[] = toXmlTypeInfo (sFieldType, sColValue);
      String sTmp = StringUtil.format (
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
          new String[] { sFieldName, sOp, sTmp });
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

    if (StringUtil.isEmpty(sNameSpaces))
    {
      throw CrmException.createFormatted("The data type {0} is not currently supported.", new Object[] {sInputValueType });
    }

    String[] sInfo = new String[3];
    sInfo[0] = sXmlType;
    sInfo[1] = sNameSpaces;
    sInfo[2] = escapeXmlText (sCrmValueType);
    return sInfo;
  }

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
