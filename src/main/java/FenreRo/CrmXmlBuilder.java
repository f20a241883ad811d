/*
 * Turns attribute records and column references into XML fragments for organization service SOAP
 * requests: alternate-key blocks, attribute lists, request parameters and state-change requests. A
 * value is read from the record r, or from a literal expression on the column reference when r is
 * null. Each attribute passes through buildKeyValuePair, which escapes the text and asks
 * buildValueParts for the key, wire type, namespace and inner XML. Lookup, owner, customer and
 * partylist attributes are not written in the main loop; they are collected and then built by
 * buildEntityReference from companion _id, _name and _logicalname columns. The class keeps no
 * state between calls.
 */
package FenreRo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds XML fragments for CRM organization service requests.
 */
public class CrmXmlBuilder {
    /**
     * Builds the KeyAttributes block from compiledKeyColumns, which maps a logical key column to
     * the raw columns it packs. One '|'-separated value is read per logical key, split, and paired
     * position by position with the raw columns. It returns null as soon as any usable key has an
     * empty value, so callers get null rather than a partial key block. It throws when the number
     * of parts differs from the number of raw columns.
     */
    public static String buildKeyAttributes(AttributeRecord r, EntityMetadata metadata, Hashtable columnRefs, Hashtable<String, ArrayList<String>> compiledKeyColumns, boolean getLookupRef) throws Exception {
        StringBuilder keyAttributeXml = new StringBuilder();
        // Hashtable enumeration has no defined order, so the key pairs are emitted in hash order
        // rather than insertion order.
        Enumeration keys = compiledKeyColumns.keys();

        while (keys.hasMoreElements()) {
            String logicalKeyColumn = (String) keys.nextElement();
            ArrayList<String> rawColumns = compiledKeyColumns.get(logicalKeyColumn);
            // A key column is skipped silently unless it is both referenced by the statement and
            // known to the entity metadata.
            if (!columnRefs.containsKey(logicalKeyColumn) || !metadata.hasAttribute(logicalKeyColumn)) {
                continue;
            }
            AttributeMetadata attMeta = metadata.getAttribute(logicalKeyColumn);
            AttributeRef attRef = (AttributeRef) columnRefs.get(logicalKeyColumn.toLowerCase());
            String columnValue = "";

            // With no record, only a non-null literal expression on the column supplies a value;
            // any other expression leaves the value empty, which makes the method return null
            // below.
            if (r == null) {
                ColumnSpec cSpec = attRef.getExpression();
                if (cSpec != null && cSpec instanceof LiteralExpression) {
                    ValueHolder holder = cSpec.getValue();
                    if (holder.getType() != ValueType.NULL) {
                        columnValue = holder.asString("");
                    }
                }
            }
            else {
                columnValue = r.getValue(attRef.getName());
                // A record that has no value but carries a "null:<name>" entry gives an empty
                // string instead of null; both are empty here, so either way the method returns
                // null.
                if (columnValue == null) {
                    String theAttName = "null:"+attRef.getName();
                    if (r.getValue(theAttName) != null) {
                        columnValue = "";
                    }
                }
            }

            // An empty key value stops the whole build rather than skipping one key, so a single
            // missing key part yields null for the entire block.
            if(StringUtil.isEmpty(columnValue)) {
                return null;
            }

            // For example, logical key "k" with raw columns [a, b] and value "10|abc" splits into
            // ["10", "abc"], giving a=10 and b=abc.
            String[] values = StringUtil.split(columnValue, "|");

            // A value like "10" for two raw columns gives 1 part against 2 columns and fails here
            // instead of writing a shorter key.
            if(rawColumns.size() != values.length) {
                throw CrmException.create("The values do not match to the columns.");
            }

            for(int j = 0; j < values.length; j++) {
                AttributeMetadata rawColAttMeta = metadata.getAttribute(rawColumns.get(j));
                String sourceColumn = rawColAttMeta.getProperty("SourceColumnName");
                String dataType = rawColAttMeta.getProperty("DataSourceDataType");
                // Attribute must exist
                if(StringUtil.isEmpty(sourceColumn) || StringUtil.isEmpty(dataType)) {
                    continue;
                }
                String theValue = values[j];
                // With getLookupRef set, option-set style key parts are passed through
                // resolveOptionValue together with the attribute's "Values" property before they
                // are written.
                if(getLookupRef && (StringUtil.equalsIgnoreCase("picklist", dataType) || StringUtil.equalsIgnoreCase("status", dataType) || StringUtil.equalsIgnoreCase("state", dataType))) {
                    theValue = BaseFetchLoader.resolveOptionValue(sourceColumn, dataType, theValue, rawColAttMeta.getProperty("Values"), null);
                }
                String useIndependentTime = rawColAttMeta.getProperty("useIndependentTime");
                // A true useIndependentTime property makes the value be written without UTC
                // conversion, and even a null value is passed on; otherwise a null part is left
                // out.
                if(! StringUtil.isEmpty(useIndependentTime) && StringUtil.toBoolean(useIndependentTime,false)) {
                    keyAttributeXml.append(buildKeyValuePair(null, sourceColumn, dataType, theValue, null, null, null, false));
                }
                else if(theValue != null) {
                    keyAttributeXml.append(buildKeyValuePair(null, sourceColumn, dataType, theValue, null, null, null, true));
                }
            }
        }

        // The collected pairs fill placeholder {0} inside a KeyAttributes element that declares
        // the b and c prefixes used by each pair.
        String template = "              <a:KeyAttributes xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\" xmlns:b=\"http://schemas.microsoft.com/xrm/7.1/Contracts\">\n                 {0}              </a:KeyAttributes>";
        return StringUtil.format(template, new String[] {keyAttributeXml.toString()});
    }

    /**
     * Convenience overload that writes every mapped attribute, including those that carry a
     * MappingAttribute property.
     */
    public static String buildAttributes(AttributeRecord r, String entityName, EntityMetadata metadata, Hashtable columnRefs, boolean getLookupRef) throws Exception {
        return buildAttributesXml(r, entityName, metadata, columnRefs, getLookupRef, false);
    }

    /**
     * Writes one key/value pair per column reference whose metadata names both a source column and
     * a data-source type. Scalar types are written during the loop; lookup, customer, owner and
     * partylist columns are only recorded and written afterwards by buildEntityReference, which
     * reads their _id, _name and _logicalname companions from the same column references. With
     * onlyNoMappingAttribs set, attributes that declare a MappingAttribute are left out.
     */
    public static String buildAttributesXml(AttributeRecord r, String entityName, EntityMetadata metadata, Hashtable columnRefs, boolean getLookupRef, boolean onlyNoMappingAttribs) throws Exception {
        StringBuilder attXml = new StringBuilder();

        // Get a reference list
        Hashtable refList = new Hashtable();
        // Both tables serve as sets keyed by source column with empty-string values, so several
        // companion columns of one reference (its _id, _name and _logicalname) produce a single
        // entry and one output pair.
        Hashtable partylistList = new Hashtable();
        Enumeration columnRefEnum = columnRefs.elements();
        while (columnRefEnum.hasMoreElements()) {
            // Resolve attribute metadata
            AttributeRef columnRef = (AttributeRef) columnRefEnum.nextElement();
            AttributeMetadata attMeta = metadata.getAttribute(columnRef.getName());
            String sourceColumn = attMeta.getProperty("SourceColumnName");
            String dataType = attMeta.getProperty("DataSourceDataType");
            String mappingAttribute = attMeta.getProperty("MappingAttribute");

            // Attribute must exist
            if(StringUtil.isEmpty(sourceColumn) || StringUtil.isEmpty(dataType)) {
                continue;
            }

            // When only unmapped attributes are wanted, any attribute whose metadata names a
            // MappingAttribute is skipped before its value is read.
            if(onlyNoMappingAttribs && ! StringUtil.isEmpty(mappingAttribute)) {
                continue;
            }

            // Get column value
            String columnValue = "";
            // Without a record the value comes only from a non-null literal expression; other
            // expressions leave it as the empty string.
            if (r == null) {
                ColumnSpec cSpec = columnRef.getExpression();
                if (cSpec != null && cSpec instanceof LiteralExpression) {
                    ValueHolder holder = cSpec.getValue();
                    if (holder.getType() != ValueType.NULL) {
                        columnValue = holder.asString("");
                    }
                }
            }
            else {
                columnValue = r.getValue(columnRef.getName());
                // A "null:<name>" entry in the record turns an absent value into "", which
                // buildKeyValuePair writes as an i:nil value; with neither entry the value stays
                // null and is skipped unless useIndependentTime is set.
                if (columnValue == null) {
                    String theAttName = "null:"+columnRef.getName();
                    if (r.getValue(theAttName) != null) {
                        columnValue = "";
                    }
                }
            }

            // The reference columns write nothing here; the source column is recorded so the
            // reference can be assembled once from its companion columns after the loop.
            if (StringUtil.equalsIgnoreCase(dataType, "lookup") || StringUtil.equalsIgnoreCase(dataType, "customer") || StringUtil.equalsIgnoreCase(dataType, "owner")) {
                refList.put(sourceColumn, "");
            }
            else if (StringUtil.equalsIgnoreCase(dataType, "partylist")) {
                partylistList.put(sourceColumn, "");
            }
            else {
                String theValue = columnValue;
                // Date values starting with "0001-01-01" are blanked, so "0001-01-01T00:00:00" is
                // written as an i:nil value instead of being parsed as a date.
                if (dataType.toLowerCase().startsWith("date") && theValue != null && theValue.startsWith("0001-01-01")) {
                    theValue = "";
                }
                // With getLookupRef set, option-set types including multipicklist are resolved
                // through resolveOptionValue with the attribute's "Values" property; the result
                // replaces the value built above.
                if (getLookupRef && (StringUtil.equalsIgnoreCase("picklist", dataType) || StringUtil.equalsIgnoreCase("status", dataType) || StringUtil.equalsIgnoreCase("state", dataType) || StringUtil.equalsIgnoreCase("multipicklist", dataType))) {
                    theValue = BaseFetchLoader.resolveOptionValue(sourceColumn, dataType, columnValue, attMeta.getProperty("Values"), null);
                }
                String useIndependentTime = attMeta.getProperty("useIndependentTime");
                // With useIndependentTime true the value is written without UTC conversion and
                // even a null value is passed on; otherwise null values are dropped.
                if(! StringUtil.isEmpty(useIndependentTime) && StringUtil.toBoolean(useIndependentTime,false)) {
                    attXml.append(buildKeyValuePair(entityName, sourceColumn, dataType, theValue, null, null, null, false));
                }
                else if(theValue != null) {
                    attXml.append(buildKeyValuePair(entityName, sourceColumn, dataType, theValue, null, null, null, true));
                }
            }
        }

        // References are appended after all scalar pairs, each built from the column's _id, _name
        // and _logicalname companions; an empty result is not appended.
        Enumeration refKeys = refList.keys();
        while(refKeys.hasMoreElements()) {
            String refName = (String) refKeys.nextElement();
            String refXml = buildEntityReference(r, entityName, metadata, columnRefs, refName, "reference");
            if (!StringUtil.isEmpty(refXml)) {
                attXml.append(refXml);
            }
        }

        // Partylists are appended last and use the plural _ids, _names and _logicalnames
        // companions.
        Enumeration partylistKeys = partylistList.keys();
        while(partylistKeys.hasMoreElements()) {
            String refName = (String) partylistKeys.nextElement();
            String refXml = buildEntityReference(r, entityName, metadata, columnRefs, refName, "partylist");
            if (!StringUtil.isEmpty(refXml)) {
                attXml.append(refXml);
            }
        }

        return attXml.toString();
    }

    /**
     * Writes the parameter pairs of a request from parallel row lists in the record: paramname,
     * paramtype, paramvalue and paramlogicalname are read at the same row index. The
     * RelatedEntities parameter is built from its own relatedid, relatedname and
     * relatedLogicalname rows; every other parameter goes through buildValueParts.
     */
    public static String buildParameters(AttributeRecord r) throws ParseException{
        StringBuilder paramXml = new StringBuilder();

        // Get parameters
        int rowCount = r.getRowCount("paramname");
        // The row count of "paramname" drives the loop, so the other parameter lists are read at
        // the same indexes.
        for (int i=0; i<rowCount; i++) {
            String paramName = r.getRowValue("paramname", i);
            String paramType = r.getRowValue("paramtype", i);
            String paramValue = r.getRowValue("paramvalue", i);
            String logicalName = r.getRowValue("paramlogicalname", i);
            // RelatedEntities ignores paramvalue and writes one EntityReference for each relatedid
            // row, reading the name and logical name at the same index.
            if (StringUtil.equalsIgnoreCase(paramName, "RelatedEntities")) {
                StringBuilder refXml = new StringBuilder();
                int refCount = r.getRowCount("relatedid");
                for (int j=0; j<refCount; j++) {
                    String relatedid = escapeValue(r.getRowValue("relatedid", j));
                    String relatedname = escapeValue(r.getRowValue("relatedname", j));
                    String relatedlogicalname = escapeValue(r.getRowValue("relatedLogicalname", j));
                    // An empty related name is written as an i:nil Name element rather than an
                    // empty one.
                    String refNameXml = !StringUtil.isEmpty(relatedname) ? StringUtil.format("<b:Name>{0}</b:Name>", new String[]{relatedname}) : "<b:Name i:nil=\"true\"/>";
                    refXml.append(
                            StringUtil.format(
                                    "\n" +
                                            "                  <b:EntityReference>\n" +
                                            "                    <b:Id>{1}</b:Id>\n" +
                                            "                    <b:LogicalName>{0}</b:LogicalName>\n" +
                                            "                    {2}\n" +
                                            "                  </b:EntityReference>",
                                    new String[]{relatedlogicalname, relatedid, refNameXml}
                            )
                    );
                }
                // The parameter type is written as the b-prefixed type of the value element, so
                // the RelatedEntities row's paramtype must name the collection type expected by
                // the service.
                paramXml.append(
                        StringUtil.format(
                                "\n" +
                                        "               <b:KeyValuePairOfstringanyType>\n" +
                                        "                 <c:key>{0}</c:key>\n" +
                                        "                 <c:value i:type=\"b:{1}\">" +
                                        "                     {2}\n" +
                                        "                 </c:value>\n" +
                                        "               </b:KeyValuePairOfstringanyType>",
                                new String[] {paramName, paramType, refXml.toString()}
                        )
                );
            }
            else {
                // PartyList values are not escaped here because buildValueParts escapes each id
                // and logical name after splitting them on ';'.
                if (!StringUtil.equalsIgnoreCase(paramType, "PartyList")) {
                    paramValue = escapeValue(paramValue);
                    logicalName = escapeValue(logicalName);
                }
                // The table name from the record is passed as the entity name, which
                // buildValueParts uses only in its partylist 'external' error message. Unlike
                // buildKeyValuePair there is no nil branch here, so an empty value is still
                // written as a typed value element.
                String[] parts = buildValueParts(r.getValue(Constants.TABLE_NAME), paramName, paramType, paramValue, logicalName, null, null, true);
                String valueXml = StringUtil.format(
                                                    "\n" +
                                                    "                  <c:value i:type=\"d:{0}\" xmlns:d=\"{1}\">{2}</c:value>",
                                                    new String[]{parts[1], parts[2], parts[3]}
                );
                paramXml.append(
                        StringUtil.format(
                                        "\n" +
                                        "               <b:KeyValuePairOfstringanyType>\n" +
                                        "                  <c:key>{0}</c:key>{1}\n" +
                                        "               </b:KeyValuePairOfstringanyType>",
                                        new String[]{parts[0], valueXml}
                        )
                );
            }
        }

        return paramXml.toString();
    }

    /**
     * Chooses the request that changes a record's state. An opportunity with state "1" or "2"
     * becomes a Win or Lose request, an incident with state "1" becomes CloseIncident, and a quote
     * with state "2" or "3" becomes CloseQuote. Every other combination falls through to a plain
     * SetState request with EntityMoniker, State and Status. Entity names and state codes are
     * compared case-insensitively.
     */
    public static String buildRequestXml(String entityName, String id, String stateCode, String statusCode, String subject) throws ParseException {
        // The id, status code and subject are escaped once up front because several templates
        // below embed them; entityName and stateCode are escaped only where SetState writes them.
        id = escapeValue(id);
        statusCode = escapeValue(statusCode);
        subject = escapeValue(subject);
        // Some entities behave differently
        if (StringUtil.equalsIgnoreCase(entityName, "opportunity")) {
            // Placeholder {2} is used twice, so "Win" yields the type WinOpportunityRequest and
            // the request name WinOpportunity.
            if (StringUtil.equalsIgnoreCase("1", stateCode)) {
                return  StringUtil.format(
                        "              <c:OrganizationRequest i:type=\"d:{2}OpportunityRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
                                "                <a:Parameters>\n" +
                                "                  <a:KeyValuePairOfstringanyType>\n" +
                                "                    <b:key>OpportunityClose</b:key>\n" +
                                "                    <b:value i:type=\"a:Entity\">\n" +
                                "                      <a:Attributes>\n" +
                                "                        <a:KeyValuePairOfstringanyType>\n" +
                                "                          <b:key>opportunityid</b:key>\n" +
                                "                          <b:value i:type=\"a:EntityReference\">\n" +
                                "                            <a:Id>{0}</a:Id>\n" +
                                "                            <a:LogicalName>opportunity</a:LogicalName>\n" +
                                "                            <a:Name i:nil=\"true\" />\n" +
                                "                          </b:value>\n" +
                                "                        </a:KeyValuePairOfstringanyType>\n" +
                                "                      </a:Attributes>\n" +
                                "                      <a:EntityState i:nil=\"true\" />\n" +
                                "                      <a:FormattedValues />\n" +
                                "                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
                                "                      <a:LogicalName>opportunityclose</a:LogicalName>\n" +
                                "                      <a:RelatedEntities />\n" +
                                "                    </b:value>\n" +
                                "                  </a:KeyValuePairOfstringanyType>\n" +
                                "                  <a:KeyValuePairOfstringanyType>\n" +
                                "                    <b:key>Status</b:key>\n" +
                                "                    <b:value i:type=\"a:OptionSetValue\">\n" +
                                "                      <a:Value>{1}</a:Value>\n" +
                                "                    </b:value>\n" +
                                "                  </a:KeyValuePairOfstringanyType>\n" +
                                "                </a:Parameters>\n" +
                                "                <a:RequestId i:nil=\"true\" />\n" +
                                "                <a:RequestName>{2}Opportunity</a:RequestName>\n" +
                                "              </c:OrganizationRequest>",
                        new String[] {id, statusCode, "Win"}
                );
            } else if (StringUtil.equalsIgnoreCase("2", stateCode)) {
                // The same template with "Lose" yields LoseOpportunityRequest and LoseOpportunity;
                // any other opportunity state code, such as "0", falls through to SetState.
                return StringUtil.format(
                        "              <c:OrganizationRequest i:type=\"d:{2}OpportunityRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
                                "                <a:Parameters>\n" +
                                "                  <a:KeyValuePairOfstringanyType>\n" +
                                "                    <b:key>OpportunityClose</b:key>\n" +
                                "                    <b:value i:type=\"a:Entity\">\n" +
                                "                      <a:Attributes>\n" +
                                "                        <a:KeyValuePairOfstringanyType>\n" +
                                "                          <b:key>opportunityid</b:key>\n" +
                                "                          <b:value i:type=\"a:EntityReference\">\n" +
                                "                            <a:Id>{0}</a:Id>\n" +
                                "                            <a:LogicalName>opportunity</a:LogicalName>\n" +
                                "                            <a:Name i:nil=\"true\" />\n" +
                                "                          </b:value>\n" +
                                "                        </a:KeyValuePairOfstringanyType>\n" +
                                "                      </a:Attributes>\n" +
                                "                      <a:EntityState i:nil=\"true\" />\n" +
                                "                      <a:FormattedValues />\n" +
                                "                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
                                "                      <a:LogicalName>opportunityclose</a:LogicalName>\n" +
                                "                      <a:RelatedEntities />\n" +
                                "                    </b:value>\n" +
                                "                  </a:KeyValuePairOfstringanyType>\n" +
                                "                  <a:KeyValuePairOfstringanyType>\n" +
                                "                    <b:key>Status</b:key>\n" +
                                "                    <b:value i:type=\"a:OptionSetValue\">\n" +
                                "                      <a:Value>{1}</a:Value>\n" +
                                "                    </b:value>\n" +
                                "                  </a:KeyValuePairOfstringanyType>\n" +
                                "                </a:Parameters>\n" +
                                "                <a:RequestId i:nil=\"true\" />\n" +
                                "                <a:RequestName>{2}Opportunity</a:RequestName>\n" +
                                "              </c:OrganizationRequest>",
                        new String[] {id, statusCode, "Lose"}
                );
            }
        } else if (StringUtil.equalsIgnoreCase(entityName, "incident")) {
            // Only state "1" closes an incident; the escaped subject becomes the subject attribute
            // of the resolution entity, and other states fall through to SetState.
            if (StringUtil.equalsIgnoreCase(stateCode, "1")) {
                return StringUtil.format(
                        "<c:OrganizationRequest i:type=\"d:CloseIncidentRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
                                "                <a:Parameters>\n" +
                                "                  <a:KeyValuePairOfstringanyType>\n" +
                                "                    <b:key>IncidentResolution</b:key>\n" +
                                "                    <b:value i:type=\"a:Entity\">\n" +
                                "                      <a:Attributes>\n" +
                                "                        <a:KeyValuePairOfstringanyType>\n" +
                                "                          <b:key>subject</b:key>\n" +
                                "                          <b:value i:type=\"e:string\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n" +
                                "                        </a:KeyValuePairOfstringanyType>\n" +
                                "                        <a:KeyValuePairOfstringanyType>\n" +
                                "                          <b:key>incidentid</b:key>\n" +
                                "                          <b:value i:type=\"a:EntityReference\">\n" +
                                "                            <a:Id>{0}</a:Id>\n" +
                                "                            <a:LogicalName>incident</a:LogicalName>\n" +
                                "                            <a:Name i:nil=\"true\" />\n" +
                                "                          </b:value>\n" +
                                "                        </a:KeyValuePairOfstringanyType>\n" +
                                "                      </a:Attributes>\n" +
                                "                      <a:EntityState i:nil=\"true\" />\n" +
                                "                      <a:FormattedValues />\n" +
                                "                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
                                "                      <a:LogicalName>incidentresolution</a:LogicalName>\n" +
                                "                      <a:RelatedEntities />\n" +
                                "                    </b:value>\n" +
                                "                  </a:KeyValuePairOfstringanyType>\n" +
                                "                  <a:KeyValuePairOfstringanyType>\n" +
                                "                    <b:key>Status</b:key>\n" +
                                "                    <b:value i:type=\"a:OptionSetValue\">\n" +
                                "                      <a:Value>{1}</a:Value>\n" +
                                "                    </b:value>\n" +
                                "                  </a:KeyValuePairOfstringanyType>\n" +
                                "                </a:Parameters>\n" +
                                "                <a:RequestId i:nil=\"true\" />\n" +
                                "                <a:RequestName>CloseIncident</a:RequestName>\n" +
                                "              </c:OrganizationRequest>\n",
                        new String[] {id, statusCode, subject}
                );
            }
        } else if (StringUtil.equalsIgnoreCase(entityName, "quote")) {
            // States "2" and "3" both become CloseQuote; the status code passed in tells them
            // apart in the Status parameter.
            if (StringUtil.equalsIgnoreCase(stateCode, "3") || StringUtil.equalsIgnoreCase(stateCode, "2")) {
                return StringUtil.format(
                        "              <c:OrganizationRequest i:type=\"d:CloseQuoteRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
                                "                <a:Parameters>\n" +
                                "                  <a:KeyValuePairOfstringanyType>\n" +
                                "                    <b:key>QuoteClose</b:key>\n" +
                                "                    <b:value i:type=\"a:Entity\">\n" +
                                "                      <a:Attributes>\n" +
                                "                        <a:KeyValuePairOfstringanyType>\n" +
                                "                          <b:key>quoteid</b:key>\n" +
                                "                          <b:value i:type=\"a:EntityReference\">\n" +
                                "                            <a:Id>{0}</a:Id>\n" +
                                "                            <a:LogicalName>quote</a:LogicalName>\n" +
                                "                            <a:Name i:nil=\"true\" />\n" +
                                "                          </b:value>\n" +
                                "                        </a:KeyValuePairOfstringanyType>\n" +
                                "                        <a:KeyValuePairOfstringanyType>\n" +
                                "                          <b:key>subject</b:key>\n" +
                                "                          <b:value i:type=\"e:string\" xmlns:e=\"http://www.w3.org/2001/XMLSchema\">{2}</b:value>\n" +
                                "                        </a:KeyValuePairOfstringanyType>\n" +
                                "                      </a:Attributes>\n" +
                                "                      <a:EntityState i:nil=\"true\" />\n" +
                                "                      <a:FormattedValues />\n" +
                                "                      <a:Id>00000000-0000-0000-0000-000000000000</a:Id>\n" +
                                "                      <a:LogicalName>quoteclose</a:LogicalName>\n" +
                                "                      <a:RelatedEntities />\n" +
                                "                    </b:value>\n" +
                                "                  </a:KeyValuePairOfstringanyType>\n" +
                                "                  <a:KeyValuePairOfstringanyType>\n" +
                                "                    <b:key>Status</b:key>\n" +
                                "                    <b:value i:type=\"a:OptionSetValue\">\n" +
                                "                      <a:Value>{1}</a:Value>\n" +
                                "                    </b:value>\n" +
                                "                  </a:KeyValuePairOfstringanyType>\n" +
                                "                </a:Parameters>\n" +
                                "                <a:RequestId i:nil=\"true\" />\n" +
                                "                <a:RequestName>CloseQuote</a:RequestName>\n" +
                                "              </c:OrganizationRequest>",
                        new String[] {id, statusCode, subject}
                );
            }
        }

        // Fallback for all other entities and states; {0} is the entity name and {1} the record id
        // of the EntityMoniker reference, followed by the state and status option values.
        return StringUtil.format(
                "              <c:OrganizationRequest i:type=\"d:SetStateRequest\" xmlns:d=\"http://schemas.microsoft.com/crm/2011/Contracts\">\n" +
                        "                <a:Parameters>\n" +
                        "                  <a:KeyValuePairOfstringanyType>\n" +
                        "                    <b:key>EntityMoniker</b:key>\n" +
                        "                    <b:value i:type=\"a:EntityReference\">\n" +
                        "                      <a:Id>{1}</a:Id>\n" +
                        "                      <a:LogicalName>{0}</a:LogicalName>\n" +
                        "                      <a:Name i:nil=\"true\" />\n" +
                        "                    </b:value>\n" +
                        "                  </a:KeyValuePairOfstringanyType>\n" +
                        "                  <a:KeyValuePairOfstringanyType>\n" +
                        "                    <b:key>State</b:key>\n" +
                        "                    <b:value i:type=\"a:OptionSetValue\">\n" +
                        "                      <a:Value>{2}</a:Value>\n" +
                        "                    </b:value>\n" +
                        "                  </a:KeyValuePairOfstringanyType>\n" +
                        "                  <a:KeyValuePairOfstringanyType>\n" +
                        "                    <b:key>Status</b:key>\n" +
                        "                    <b:value i:type=\"a:OptionSetValue\">\n" +
                        "                      <a:Value>{3}</a:Value>\n" +
                        "                    </b:value>\n" +
                        "                  </a:KeyValuePairOfstringanyType>\n" +
                        "                </a:Parameters>\n" +
                        "                <a:RequestId i:nil=\"true\" />\n" +
                        "                <a:RequestName>SetState</a:RequestName>\n" +
                        "              </c:OrganizationRequest>\n",
                new String[] {
                        escapeValue(entityName),
                        id,
                        escapeValue(stateCode),
                        statusCode
                }
        );
    }

    /**
     * Empty values and the null marker are returned unchanged so that later checks still recognise
     * them; everything else is XML-escaped.
     */
    private static String escapeValue(String value) {
        if (StringUtil.isEmpty(value) || NullMarker.VALUE.equals(value)) {
            return value;
        }
        return StringUtil.escapeXml(value);
    }

    /**
     * Builds one reference pair for columnName from its companion columns in attRefList: the id
     * column (required), the logical name column and the name column. Partylists use plural
     * suffixes. The logical name comes from the metadata's target entities when there is no
     * logical name column, and otherwise from that column. The pair's type and external key name
     * come from the id column's metadata, and the result goes through buildKeyValuePair with UTC
     * conversion on.
     */
    private static String buildEntityReference(AttributeRecord r, String entityName, EntityMetadata metadata, Hashtable attRefList, String columnName, String dataType) throws Exception {
        String columnId = "";
        String columnNameValue = "";
        String columnLogicalName = "";
        String idColumnName;
        String nameColumnName;
        String logicalnameColumnName;
        // For example, columnName "ownerid" looks for "ownerid_id", "ownerid_name" and
        // "ownerid_logicalname"; as a partylist "to" it looks for "to_ids", "to_names" and
        // "to_logicalnames".
        if (StringUtil.equalsIgnoreCase("partylist",dataType)) {
            idColumnName = StringUtil.format("{0}_ids", new String[]{columnName});
            nameColumnName = StringUtil.format("{0}_names", new String[]{columnName});
            logicalnameColumnName = StringUtil.format("{0}_logicalnames", new String[]{columnName});
        }
        else {
            idColumnName = StringUtil.format("{0}_id", new String[]{columnName});
            nameColumnName = StringUtil.format("{0}_name", new String[]{columnName});
            logicalnameColumnName = StringUtil.format("{0}_logicalname", new String[]{columnName});
        }

        // The id column must always be present
        if (!attRefList.containsKey(idColumnName)) {
            throw CrmException.create("The EntityReference column '{0}' must specified as '{0}_id' column. ", columnName);
        }

        // Without a logical name column the logical name is taken from the metadata, which must name a single entity
        if (!attRefList.containsKey(logicalnameColumnName)) {
            // Without a logical name column the target entities listed in the metadata are used,
            // and they must name one entity: "account" is taken as the logical name, while
            // "account,contact" splits into 2 and throws.
            String logicalName = metadata.getAttributeProperty(logicalnameColumnName, Constants.TARGET_ENTITIES);
            if ((!StringUtil.isEmpty(logicalName)) && (StringUtil.split(logicalName,",").length > 1) ) {
                if (StringUtil.equalsIgnoreCase("partylist",dataType)) {
                    throw CrmException.create("The EntityReference column '{0}' must specified as '{0}_ids' and '{0}_logicalnames' columns. ", columnName);
                }
                else {
                    throw CrmException.create("The EntityReference column '{0}' must specified as '{0}_id' and '{0}_logicalname' columns. ", columnName);
                }
            }
            // This may be empty when the metadata lists no target, in which case the logical name
            // column is consulted below and, if absent, the logical name stays empty.
            columnLogicalName = logicalName;
        }

        AttributeRef attRef = (AttributeRef) attRefList.get(idColumnName);

        // Without a record the id comes from the id column's expression value, converted with
        // toString when it is not null.
        if (r == null) {
            ColumnSpec cSpec = attRef.getExpression();
            ValueHolder holder = cSpec.getValue();
            if (holder != null && holder.getType() != ValueType.NULL) {
                columnId = holder.getObject().toString();
            }
        }
        else {
            columnId = r.getValue(idColumnName);
        }

        // Entered when no single target entity was found in the metadata; the logical name is then
        // read from the logical name column, if present, or from the record.
        if (StringUtil.isEmpty(columnLogicalName)) {
            attRef = (AttributeRef) attRefList.get(logicalnameColumnName);
            if (r == null) {
                if (attRef != null) {
                    ColumnSpec cSpec = attRef.getExpression();
                    ValueHolder holder = cSpec.getValue();
                    if (holder.getType() != ValueType.NULL) {
                        columnLogicalName = holder.getObject().toString();
                    }
                }
            }
            else {
                columnLogicalName = r.getValue(logicalnameColumnName);
            }

            if (!StringUtil.isEmpty(columnLogicalName)) {
                // Logical names are lowercased, so "Account" is written as "account".
                columnLogicalName = columnLogicalName.toLowerCase();
            }
        }

        // columnNameValue is still empty at this point, so the name is always read from the name
        // column or the record.
        if (StringUtil.isEmpty(columnNameValue)) {
            attRef = (AttributeRef) attRefList.get(nameColumnName);
            if (r == null) {
                if (attRef != null) {
                    ColumnSpec cSpec = attRef.getExpression();
                    ValueHolder holder = cSpec.getValue();
                    if (holder.getType() != ValueType.NULL) {
                        columnNameValue = holder.getObject().toString();
                    }
                }
            }
            else {
                columnNameValue = r.getValue(nameColumnName);
            }
        }
        // The wire type and external key name are taken from the id column's metadata, not from
        // the reference column itself.
        AttributeMetadata attIdMeta = metadata.getAttribute(idColumnName);

        // The key is the bare column name, for example "ownerid", not its "_id" companion.
        return buildKeyValuePair(entityName, columnName, attIdMeta.getProperty("DataSourceDataType"), columnId, columnLogicalName, columnNameValue, attIdMeta.getProperty("ExternalKeyName"), true);
    }

    /**
     * Produces one KeyValuePairOfstringanyType for an attribute. Text is escaped first, the type
     * mapping is delegated to buildValueParts, and an empty value or the null marker is written as
     * an i:nil value regardless of type.
     */
    private static String buildKeyValuePair(String entityName, String attributeName, String crmAttributeType, String attributeValue, String attributeLogicalName, String attributeValueName, String externalKeyName, boolean convertToUTC) throws ParseException {
        // Escaping is skipped for PartyList because buildValueParts escapes each ';'-separated id
        // and logical name itself; empty values and the null marker are left as they are so the
        // nil checks below still match.
        if(!StringUtil.isEmpty(attributeValue) && ! StringUtil.equalsIgnoreCase(crmAttributeType, "PartyList") && ! NullMarker.VALUE.equals(attributeValue)) {
            attributeValue = StringUtil.escapeXml(attributeValue);
        }
        if(!StringUtil.isEmpty(attributeLogicalName) && ! StringUtil.equalsIgnoreCase(crmAttributeType, "PartyList") && ! NullMarker.VALUE.equals(attributeLogicalName)) {
            attributeLogicalName = StringUtil.escapeXml(attributeLogicalName);
        }
        if(!StringUtil.isEmpty(attributeValueName) && ! StringUtil.equalsIgnoreCase(crmAttributeType, "PartyList") && ! NullMarker.VALUE.equals(attributeValueName)) {
            attributeValueName = StringUtil.escapeXml(attributeValueName);
        }

        String[] parts = buildValueParts(entityName, attributeName, crmAttributeType, attributeValue, attributeLogicalName, attributeValueName, externalKeyName, convertToUTC);
        String valueXml;

        // An empty value or the null marker always becomes i:nil, so buildValueParts' own nil
        // forms for lookups are not used on this path.
        if (StringUtil.isEmpty(attributeValue) || NullMarker.VALUE.equals(attributeValue)) {
            valueXml = "\n                  <c:value i:nil=\"true\" />";
        } else {
            valueXml = StringUtil.format(
                    "\n" +
                            "                  <c:value i:type=\"d:{0}\" xmlns:d=\"{1}\">{2}</c:value>",
                    new String[]{parts[1], parts[2], parts[3]}
            );
        }

        // parts[0] is the attribute name used as the key; the value element binds the d prefix to
        // the namespace returned by buildValueParts.
        return StringUtil.format(
                "\n" +
                        "               <b:KeyValuePairOfstringanyType>\n" +
                        "                  <c:key>{0}</c:key>{1}\n" +
                        "               </b:KeyValuePairOfstringanyType>",
                new String[]{parts[0], valueXml}
        );
    }

    /**
     * Maps a data-source type to the type name, namespace and inner XML of the value element,
     * returning {attributeName, type, namespace, valueXml}. The type is lowercased before
     * matching, so "Integer" and "integer" behave alike. Types not listed keep their lowercased
     * name, an empty namespace and the value unchanged. Lookup and partylist values arrive escaped
     * by the caller; partylist parts are escaped here.
     */
    private static String[] buildValueParts(String entityName, String attributeName, String crmAttributeType, String attributeValue, String attributeLogicalName, String attributeNameValue, String externalKeyName, boolean convertToUTC) throws ParseException {
        String crmFilterDataType = crmAttributeType.toLowerCase();
        String valueNamespace = "";
        String valueXml = attributeValue;
        String attName = attributeName;

        // For example, "BigInt" becomes type "long" in the XML Schema namespace with the value
        // unchanged.
        if (crmFilterDataType.equals("bigint")) {
            crmFilterDataType = "long";
            valueNamespace = "http://www.w3.org/2001/XMLSchema";
        } else if (crmFilterDataType.equals("boolean")) {
            // Booleans are lowercased, so "True" is written as "true".
            if (valueXml != null) {
                valueXml = valueXml.toLowerCase();
            }
            valueNamespace = "http://www.w3.org/2001/XMLSchema";
        } else if (crmFilterDataType.equals("calendarrules")) {
            valueNamespace = "";
            // Do nothing
        } else if (crmFilterDataType.equals("datetime")) {
            // Dates are parsed and rewritten in a fixed pattern under the XML Schema dateTime
            // type; empty values and the null marker are left unparsed.
            valueNamespace = "http://www.w3.org/2001/XMLSchema";
            crmFilterDataType = "dateTime";
            if (!StringUtil.isEmpty(valueXml) && !NullMarker.VALUE.equals(valueXml)) {
                try {
                    DateParser dateParser = DateParser.parse(valueXml, false, true);
                    // With UTC conversion the formatted value gets a trailing "Z"; callers switch
                    // conversion off for attributes marked useIndependentTime.
                    if (convertToUTC) {
                        valueXml = dateParser.format("yyyy-MM-dd'T'HH:mm:ss.fff", true) + "Z";
                    } else {
                        valueXml = dateParser.format("yyyy-MM-dd'T'HH:mm:ss.fff", false);
                    }
                } catch (Exception e) {
                    // Any parse failure is reported as one message naming the value, replacing the
                    // original exception.
                    throw ExceptionFactory.create(new ErrorMessage.Builder().text("{0} could not be parsed to a datetime.", new Object[]{valueXml}).build());
                }
            }
        } else if (crmFilterDataType.equals("decimal")) {
            valueNamespace = "http://www.w3.org/2001/XMLSchema";
        } else if (crmFilterDataType.equals("double")) {
            valueNamespace = "http://www.w3.org/2001/XMLSchema";
        } else if (crmFilterDataType.equals("entityname")) {
            valueNamespace = "http://www.w3.org/2001/XMLSchema";
            crmFilterDataType = "string";
        } else if (crmFilterDataType.equals("integer")) {
            valueNamespace = "http://www.w3.org/2001/XMLSchema";
            crmFilterDataType = "int";
        } else if (crmFilterDataType.equals("lookup") || crmFilterDataType.equals("owner") || crmFilterDataType.equals("customer")) {
            valueNamespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
            // Owner and customer need the id and logical name together: an id without a logical
            // name, or a logical name without an id, throws, while both missing is allowed.
            if (crmFilterDataType.equals("owner") || crmFilterDataType.equals("customer")) {
                if ((StringUtil.isEmpty(attributeValue) || NullMarker.VALUE.equals(attributeValue)) && !StringUtil.isEmpty(attributeLogicalName) && !NullMarker.VALUE.equals(attributeLogicalName)) {
                    throw ExceptionFactory.create(new ErrorMessage.Builder().text("The {0}_LogicalName and {0}_Id are both required to set {0}.", new Object[]{attName}).build());
                }
                if (!StringUtil.isEmpty(attributeValue) && !NullMarker.VALUE.equals(attributeValue) && (StringUtil.isEmpty(attributeLogicalName) || NullMarker.VALUE.equals(attributeLogicalName))) {
                    throw ExceptionFactory.create(new ErrorMessage.Builder().text("The {0}_LogicalName and {0}_Id are both required to set {0}.", new Object[]{attName}).build());
                }
            }
            // Missing parts become i:nil child elements; through buildKeyValuePair an empty id
            // never gets here as written output, so this form appears only through
            // buildParameters.
            if (StringUtil.isEmpty(attributeValue) || NullMarker.VALUE.equals(attributeValue)) {
                valueXml = "<b:Id i:nil=\"true\"/>";
            } else {
                valueXml = "<b:Id>" + attributeValue + "</b:Id>";
            }
            crmFilterDataType = "EntityReference";
            if (StringUtil.isEmpty(attributeLogicalName) || NullMarker.VALUE.equals(attributeLogicalName)) {
                valueXml = valueXml + "<b:LogicalName i:nil=\"true\"/>";
            } else {
                valueXml = valueXml + "<b:LogicalName>" + attributeLogicalName + "</b:LogicalName>";
            }
        } else if (crmFilterDataType.equals("managedproperty")) {
            valueNamespace = "";
            // Do nothing
        } else if (crmFilterDataType.equals("memo")) {
            valueNamespace = "http://www.w3.org/2001/XMLSchema";
            crmFilterDataType = "string";
        } else if (crmFilterDataType.equals("money")) {
            valueNamespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
            // Money is validated as a number and then wrapped in a Value element that declares its
            // own d prefix, so "12.50" becomes a Value element holding 12.50.
            crmFilterDataType = "Money";
            if (!StringUtil.isEmpty(valueXml) && !NullMarker.VALUE.equals(valueXml)) {
                try {
                    // The parse result is discarded; the call only checks that the text is
                    // numeric.
                    StringUtil.parseDouble(valueXml, 0.0D);
                } catch (ParseException e) {
                    throw ExceptionFactory.create(new ErrorMessage.Builder().text("{0} could not be parsed to a numeric.", new Object[]{valueXml}).build());
                }
            }
            valueXml = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + valueXml + "</d:Value>";
        } else if (crmFilterDataType.equals("partylist")) {
            valueNamespace = "";
            // A missing id list or logical name list is reported with the same unequal-length
            // message as a count mismatch.
            if (attributeValue == null || attributeLogicalName == null) {
                throw ExceptionFactory.create(new ErrorMessage.Builder().text("The array lengths of '{0}' and '{1}' are not equal.", attName + "_ids", attName + "_logicalnames").build());
            }
            // Ids, external values and logical names are lists separated by ';'
            String[] ids = StringUtil.split(attributeValue,true,";");
            // The third list carries the external key values used for ids written as "external";
            // it is read at the same index as ids.
            String[] externals = StringUtil.split(attributeNameValue,true,";");
            String[] names = StringUtil.split(attributeLogicalName,true,";");
            // Ids and logical names must have the same count, for example "g1;g2" with
            // "contact;account".
            if (ids.length != names.length) {
                throw ExceptionFactory.create(new ErrorMessage.Builder().text("The array lengths of '{0}' and '{1}' are not equal.", attName + "_ids", attName + "_logicalnames").build());
            }

            ArrayList<Integer> externalUUIDTable = new ArrayList<>();
            if (ids.length != 0) {
                valueNamespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
                crmFilterDataType = "EntityCollection";

                valueXml = "<d:Entities>";
                for (int i=0; i<ids.length; i++) {
                    // An id of "external" is not written in place; its index is kept and an entity
                    // keyed by the external key name is added after all regular parties.
                    if (StringUtil.equalsIgnoreCase(ids[i],"external")) {
                        if (StringUtil.isEmpty(externalKeyName)) {
                            throw CrmException.create("The table '{0}' does not support 'external' as a value for column '{1}_Id'. Please use uuid as the value.", entityName, attName);
                        }
                        externalUUIDTable.add(Integer.valueOf(i));
                    }
                    else {
                        valueXml = valueXml + "<d:Entity><d:Attributes><b:KeyValuePairOfstringanyType><c:key>partyid</c:key><c:value i:type=\"d:EntityReference\">";
                        valueXml = valueXml + "<b:Id>" + StringUtil.escapeXml(ids[i]) + "</b:Id>";
                        // Each regular party needs a logical name at its own index; an empty entry
                        // or the null marker throws.
                        if (StringUtil.isEmpty(names[i]) || NullMarker.VALUE.equals(names[i])) {
                            throw ExceptionFactory.create(new ErrorMessage.Builder().text("The {0}_LogicalName and {0}_Id are both required to set {0}.", new Object[]{attName}).build());
                        }
                        valueXml = valueXml + "<b:LogicalName>" + StringUtil.escapeXml(names[i]) + "</b:LogicalName>";
                        valueXml = valueXml + "</c:value></b:KeyValuePairOfstringanyType></d:Attributes><d:LogicalName>activityparty</d:LogicalName></d:Entity>";
                    }
                }
                // For example, ids "g1;external" write the party g1 first, then an activity party
                // whose key is the external key name and whose string value is the external entry
                // at index 1.
                for (int i=0;i<externalUUIDTable.size();i++) {
                    String uuid = StringUtil.escapeXml(externals[externalUUIDTable.get(i).intValue()]);
                    valueXml = valueXml + "<d:Entity><d:Attributes><b:KeyValuePairOfstringanyType><c:key>" + externalKeyName + "</c:key><c:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">";
                    valueXml = valueXml + uuid;
                    valueXml = valueXml + "</c:value></b:KeyValuePairOfstringanyType></d:Attributes><d:LogicalName>activityparty</d:LogicalName></d:Entity>";
                }
                valueXml = valueXml + "</d:Entities>";
            }
        } else if (crmFilterDataType.equals("picklist")) {
            valueNamespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
            crmFilterDataType = "OptionSetValue";
            valueXml = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + valueXml + "</d:Value>";
        } else if (crmFilterDataType.equals("multipicklist")) {
            String valueString = "";
            // Items are split on ',' first and on ';' only when that gives at most one part, so
            // "1;2" is split into ["1", "2"] by the second split.
            String[] optionSetValues = attributeValue.split(",");
            if (optionSetValues.length <= 1) {
                optionSetValues = attributeValue.split(";");
            }
            for (int i = 0; i < optionSetValues.length; i++) {
                String optionSetListItem = optionSetValues[i].trim();
                // Items are trimmed and empty items or the null marker are dropped, so "1, ,2"
                // yields two OptionSetValue elements.
                if (StringUtil.isEmpty(optionSetListItem) || NullMarker.VALUE.equals(optionSetListItem)) {
                    continue;
                }
                valueString = valueString + "<d:OptionSetValue><b:Value>" + optionSetListItem + "</b:Value></d:OptionSetValue>";
            }
            // The collection uses a different contracts namespace than the single option-set
            // types.
            valueNamespace = "http://schemas.microsoft.com/xrm/9.0/Contracts";
            crmFilterDataType = "OptionSetValueCollection";
            valueXml = valueString;
        } else if (crmFilterDataType.equals("relationship")) {
            // The value is the relationship's schema name, written with an i:nil primary entity
            // role.
            crmFilterDataType = "Relationship";
            valueXml = "<b:PrimaryEntityRole i:nil=\"true\" /><b:SchemaName>" + valueXml + "</b:SchemaName>";
            valueNamespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
        } else if (crmFilterDataType.equals("state")) {
            valueNamespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
            crmFilterDataType = "OptionSetValue";
            valueXml = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + valueXml + "</d:Value>";
        } else if (crmFilterDataType.equals("status")) {
            valueNamespace = "http://schemas.microsoft.com/xrm/2011/Contracts";
            crmFilterDataType = "OptionSetValue";
            valueXml = "<d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">" + valueXml + "</d:Value>";
        } else if (crmFilterDataType.equals("string")) {
            valueNamespace = "http://www.w3.org/2001/XMLSchema";
        } else if (crmFilterDataType.equals("guid") || crmFilterDataType.equals("uniqueidentifier")) {
            // "guid" and "uniqueidentifier" both map to type "guid" in the serialization
            // namespace.
            valueNamespace = "http://schemas.microsoft.com/2003/10/Serialization/";
            crmFilterDataType = "guid";
        } else if (crmFilterDataType.equals("virtual")) {
            valueNamespace = "";
            // Do nothing
        }

        // Callers read index 0 as the key, 1 as the type, 2 as the namespace and 3 as the inner
        // XML.
        return new String[]{attName, crmFilterDataType, valueNamespace, valueXml};
    }
}
