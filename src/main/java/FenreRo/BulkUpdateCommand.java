/*
 * Runs SQL UPDATE statements against an entity service by turning them into update requests and
 * sending them through this.request, with this object as the listener that collects the responses.
 * persistSession prepares the request and calls executeUpdate. executeUpdate loads the table's
 * metadata and lets selectRecords turn a condition that does not name one key into a collection of
 * records. Without a collection, the assigned columns are split into state, owner and other
 * groups, and each group is sent as a single-record update. With a collection, the records are
 * sent in batches. On both paths pendingResponses is cleared before execute, filled through
 * addRecord, and read afterwards to count affected rows and write result rows.
 */
package FenreRo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BulkUpdateCommand extends BaseFetchLoader implements QueryListener, UpdateStrategy {
    /**
     * Holds the responses handed back through addRecord while this.request.execute runs. Every
     * execute path clears it first and reads it after execute returns, so it holds only the
     * current update's responses, or for a bulk update the responses of all its batches.
     */
    Vector pendingResponses = new Vector();

    @Override
    public String getServerVersion() {
        return "";
    }

    @Override
    public void persistSession(ExecuteRequest request) throws DialectException {
        // Setup and the session check run before any update work. A DialectException from the
        // update is passed to translateException rather than thrown as is.
        initialize(request);
        checkSession();

        try {
            // queryBuilder serves as the QueryContext that supplies the fallback single and bulk
            // strategies and the state and owner strategies for bulk updates.
            this.executeUpdate(request, queryBuilder);
        } catch (DialectException e) {
            translateException(e);
        }
    }

    public void executeUpdate(ExecuteRequest request, QueryContext context) throws DialectException {
        try {
            ColumnSet columnSet = query.getColumnSet();
            TableName tableName = columnSet.getTableName();

            // Both tables are refused before any metadata is looked up. The match ignores case, so
            // 'ListMember' and 'LISTMEMBER' are rejected alike.
            if (StringUtils.equalsIgnoreCase(tableName.getTableName(), "listmember")) {
                throw ErrorFactory.create("The ListMember table does not support the update operation");
            }

            if (StringUtils.equalsIgnoreCase(tableName.getTableName(), "campaignitem")) {
                throw ErrorFactory.create("The CampaignItem table does not support the update operation.");
            }

            EntityMetadata metadata = null;
            Hashtable assignedValues = null;

            // Only a TableColumns column set is handled. Any other column set falls through, and
            // the method returns without sending anything.
            if (columnSet instanceof TableColumns) {
                TableColumns tableColumns = (TableColumns) columnSet;
                assignedValues = new Hashtable();
                String schemaName = tableName.getSchema();
                String catalogName = tableName.getCatalog();
                UpdateStrategy updateBy = null;
                QueryPlanItem[] partitions;

                // This metadata drives every later step: the key checks, the read-only checks, and
                // sorting columns into state, owner or other.
                EntityMetaInfo info = MetadataLookup.lookup(this.connection, catalogName, schemaName, tableName.getTableName());

                metadata = new EntityMetadata(info);
                // This call may replace a conditional UPDATE with a record collection, which sends
                // execution down the bulk path below. An update keyed on one primary key value, or
                // one with no condition, keeps a null collection.
                selectRecords(tableColumns, metadata);
                if (tableColumns.getEntityCollection() == null) {
                    // Splits the statement into up to three queries, one per column group. Null
                    // comes back when the query is not an UPDATE or has a WHERE condition; null
                    // and an empty array both mean nothing is executed before the return below.
                    partitions = partitionUpdateByColumnType(this.connection,
                            new QueryPlanItem(this.query, 1));
                    if ((partitions != null) && (partitions.length > 0)) {
                        for (QueryPlanItem item : partitions) {
                            // Each partition gets a fresh map, so values assigned in one group are
                            // never sent with another.
                            assignedValues = new Hashtable();
                            columnSet = item.getQuery()
                                    .getColumnSet();
                            if (columnSet instanceof TableColumns) {
                                tableColumns = (TableColumns) columnSet;
                            } else {
                                // A partition whose column set is not TableColumns ends the whole
                                // method, so partitions after it are not executed.
                                return;
                            }
                            // Each partition is planned on its own, so the mixing checks in
                            // chooseUpdateStrategy see only that partition's columns.
                            updateBy = chooseUpdateStrategy(context, metadata, tableColumns, assignedValues);
                            setCallerId(assignedValues);
                            if (updateBy instanceof StateUpdateStrategy) {
                                executeStateUpdate(updateBy, tableColumns, metadata, assignedValues);
                            } else if (updateBy instanceof OwnerUpdateStrategy) {
                                executeOwnerUpdate(updateBy, tableColumns, metadata, assignedValues);
                            } else {
                                // A null strategy (no state or owner column) falls back to the
                                // context's single-update strategy.
                                executeSingleUpdate(context.getSingleUpdate(), tableColumns, metadata, assignedValues);
                            }
                        }
                    }
                    return;
                }

                // From here the update has a record collection. The strategy type decides which
                // per-batch request builder executeBulkUpdate uses.
                updateBy = chooseUpdateStrategy(context, metadata, tableColumns, assignedValues);
                setCallerId(assignedValues);
                if (updateBy instanceof UpdateSelectStrategy) {
                    // The version check is skipped when no server version is set. The comparison
                    // is between strings, so '5.0' sorts below '6.0' and throws, while '6.0' or
                    // '7.1' passes.
                    String serverVersion = requestProperties.getValue("_persist_serverversion");
                    if (!StringUtils.isEmpty(serverVersion) && (serverVersion.compareTo("6.0") < 0))
                        throw ErrorFactory.create("Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011.");

                    executeBulkUpdate(updateBy, tableColumns, tableColumns.getEntityCollection(),
                            metadata, assignedValues);
                    return;
                }
                if (updateBy instanceof BatchUpdateStrategy) {
                    String serverVersion = requestProperties.getValue("_persist_serverversion");
                    if (!StringUtils.isEmpty(serverVersion) && (serverVersion.compareTo("6.0") < 0))
                        throw ErrorFactory.create("Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011.");

                    executeBulkUpdate(updateBy, tableColumns, tableColumns.getEntityCollection(),
                            metadata, assignedValues);
                    return;
                }

                // With no state or owner column the strategy is null, and the context's bulk
                // strategy is used after the same version check.
                String serverVersion = requestProperties.getValue("_persist_serverversion");
                if (!StringUtils.isEmpty(serverVersion) && (serverVersion.compareTo("6.0") < 0))
                    throw ErrorFactory.create("Batch UPDATE queries (UPDATE-SELECT) are not supported in CRM 4.0 and 2011.");
                executeBulkUpdate(context.getBulkUpdate(), tableColumns,
                        tableColumns.getEntityCollection(), metadata, assignedValues);
            }
        } catch (Exception cause) {
            // Every failure, including the ErrorFactory errors raised above, leaves through
            // ExceptionWrapper.wrap.
            throw ExceptionWrapper.wrap(cause);
        }
    }

    /**
     * Splits an UPDATE without a WHERE condition into separate queries, one for state/status
     * columns, one for owner columns and one for the rest, so each kind can be executed as its own
     * update.
     */
    private static QueryPlanItem[] partitionUpdateByColumnType(MetadataProvider provider,
                                                               QueryPlanItem plan) throws DialectException {
        QueryHolder query = plan.getQuery();
        // Returns null rather than an empty array when there is no query, when it is not an
        // UPDATE, or when it has a WHERE condition.
        if (query == null) {
            return null;
        }
        if (query.getCommandType() != CommandType.UPDATE)
            return null;
        if ((query.getWhereClause() != null) && (query.getWhereClause()
                .getCondition() != null)) {
            return null;
        }
        List items = new ArrayList();
        Hashtable metadataCache;
        try {
            metadataCache = provider.loadMetadata(query.getColumnSet());
        } catch (Exception cause) {
            throw ExceptionWrapper.wrap(cause);
        }
        AttributeList stateColumns = new AttributeList();
        AttributeList ownerColumns = new AttributeList();
        AttributeList otherColumns = new AttributeList();

        AttributeList columns = query.getColumnSet()
                .getColumns();
        for (int i = 0; i < columns.size(); i++) {
            AttributeRef column = (AttributeRef) columns.get(i);
            // A column with no table reference belongs to the statement's own entity, so the
            // entity name is used as its alias.
            String tableAlias = column.getTableRef() == null ? query.getColumnSet()
                    .getEntityName() : column.getTableAlias();
            // Metadata is keyed by lower-cased alias. A column whose table is missing from the map
            // goes into no group and is therefore not updated.
            if (metadataCache.containsKey(tableAlias.toLowerCase())) {
                String fieldType = ((EntityMetadata) metadataCache.get(tableAlias.toLowerCase()))
                        .getAttributeProperty(column.getName(), "datasourcedatatype");
                // State and Status types share a group so both codes travel in one request.
                // Example: assigned columns of types State, Status and String give a state query
                // with two columns and an other query with one.
                if (StringUtils.equalsIgnoreCase(fieldType, "State") ||
                        StringUtils.equalsIgnoreCase(fieldType, "Status")) {
                    stateColumns.add(column);
                } else if (StringUtils.equalsIgnoreCase(fieldType, "Owner")) {
                    ownerColumns.add(column);
                } else {
                    otherColumns.add(column);
                }
            }
        }
        // Each group rebuilds the UPDATE text from a clone of the column set that holds only that
        // group's columns, with literals inlined so the new query text carries the assigned
        // values. Groups are added in the order state, owner, other.
        if (stateColumns.size() > 0) {
            try {
                ExpressionBuilder selector = ExpressionBuilder.create();
                selector.getOptions()
                        .setInlineLiterals(true);

                ColumnSet columnSet = (ColumnSet) query.getColumnSet()
                        .clone();
                columnSet.setColumns(stateColumns);
                items.add(new QueryPlanItem(QueryHolder.of(selector.build(columnSet)), 1));
            } catch (Exception cause) {
                throw ExceptionWrapper.wrap(cause);
            }
        }
        if (ownerColumns.size() > 0) {
            try {
                ExpressionBuilder selector = ExpressionBuilder.create();
                selector.getOptions()
                        .setInlineLiterals(true);

                ColumnSet columnSet = (ColumnSet) query.getColumnSet()
                        .clone();
                columnSet.setColumns(ownerColumns);
                items.add(new QueryPlanItem(QueryHolder.of(selector.build(columnSet)), 1));
            } catch (Exception cause) {
                throw ExceptionWrapper.wrap(cause);
            }
        }
        if (otherColumns.size() > 0) {
            try {
                ExpressionBuilder selector = ExpressionBuilder.create();
                selector.getOptions()
                        .setInlineLiterals(true);

                ColumnSet columnSet = (ColumnSet) query.getColumnSet()
                        .clone();
                columnSet.setColumns(otherColumns);
                items.add(new QueryPlanItem(QueryHolder.of(selector.build(columnSet)), 1));
            } catch (Exception cause) {
                throw ExceptionWrapper.wrap(cause);
            }
        }
        // Holds zero to three items. The array is empty when no column's table was found in the
        // metadata map.
        return (QueryPlanItem[]) items.toArray(new QueryPlanItem[items.size()]);
    }

    /**
     * Updates one record named by its primary key. It builds entity XML from the assigned values,
     * sends one request, and writes an affected-rows row followed by one Id row per response.
     */
    private void executeSingleUpdate(UpdateStrategy updateBy, TableColumns tableColumns,
                                     EntityMetadata metadata, Hashtable values) throws DialectException {
        String tableName = tableColumns.getEntityName();
        if (StringUtils.equalsIgnoreCase(tableName, "listmember")) {
            throw ErrorFactory.create("The ListMember table does not support the update operation");
        }

        if (StringUtils.equalsIgnoreCase(tableName, "campaignitem")) {
            throw ErrorFactory.create("The CampaignItem table does not support the update operation.");
        }

        IdValue idValue = tableColumns.getIdValue();
        // Only a GUID id condition is accepted; without one there is no record to address.
        if (!(idValue instanceof GuidIdValue)) {
            throw ErrorFactory.create("The Id must be specified in an update.");
        }
        try {
            GuidIdValue gvalue = (GuidIdValue) idValue;
            String keyAttribute = "";
            String idValueString = "";
            if (gvalue.getAttribute() instanceof NamedAttribute) {
                keyAttribute = ((NamedAttribute) gvalue.getAttribute()).getName();
            }
            // The id text is taken only from a literal operand of the condition.
            if (gvalue.getOperand() instanceof LiteralExpression) {
                idValueString = ((LiteralExpression) gvalue.getOperand()).getValue()
                        .asString(null);
            }

            // The condition's attribute must be a primary key in metadata. A condition on any
            // other column is rejected with the same message as a missing id.
            if (!metadata.hasAttribute(keyAttribute) || !metadata.getAttribute(keyAttribute)
                    .isPrimaryKey()) {
                throw ErrorFactory.create("The Id must be specified in an update.");
            }

            String entityName = entityNames.normalize(tableName);
            requestProperties.setValue(FieldNames.ENTITY_NAME, entityName);
            requestProperties.setValue(FieldNames.ID_VALUE, idValueString);
            // No source record is passed here, unlike in addBulkRequests, so the XML comes from
            // the metadata and the assigned values. The last argument reads RESOLVE_OPTIONS from
            // the connection and defaults to true.
            String entityXml =
                    CrmXmlBuilder.buildAttributes(null, entityName, metadata, values,
                            connection.getBoolean(FieldNames.RESOLVE_OPTIONS, true));
            requestProperties.setValue(FieldNames.REQUEST_XML, entityXml);

            // Cleared right before execute so that only the responses addRecord collects for this
            // request are counted.
            pendingResponses.clear();
            int affectedRows = 0;

            this.request.execute(updateBy, this.requestProperties, this);

            // The first unsuccessful response aborts with its error message. A response whose
            // success field does not read as true counts as a failure, because toBoolean defaults
            // to false.
            for (int i = 0; i < pendingResponses.size(); i++) {
                ResponseRecord response = (ResponseRecord) pendingResponses.get(i);
                boolean success =
                        StringUtils.toBoolean(response.getField("success"), false);
                if (!success) {
                    throw ExceptionWrapper.wrap(new ServiceFault(response.getField("errormessage")));
                }
                affectedRows++;
            }

            // Write a row to the result output
            this.request.addResult("@affectedrows", affectedRows + "");
            this.request.endRow();

            // The Id rows follow the single affected-rows row, one per response in arrival order.
            // Example: two successful responses give @affectedrows=2 and then two Id rows.
            for (int i = 0; i < pendingResponses.size(); i++) {
                ResponseRecord response = (ResponseRecord) pendingResponses.get(i);
                this.request.addResult("Id", response.getField("Id"));
                this.request.endRow();
            }
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    /**
     * Changes a record's owner. It finds the owner id and the owner logical name among the
     * assigned values and sends them with the record id as separate request properties instead of
     * entity XML.
     */
    private void executeOwnerUpdate(UpdateStrategy updateBy, TableColumns tableColumns,
                                    EntityMetadata metadata, Hashtable values) throws DialectException {
        String ownerLogicalName = null;
        String ownerId = null;

        IdValue idValue = tableColumns.getIdValue();
        if (!(idValue instanceof GuidIdValue)) {
            throw ErrorFactory.create("The Id must be specified in an update.");
        }
        try {
            GuidIdValue gvalue = (GuidIdValue) idValue;
            String keyAttribute = "";
            String idValueString = "";
            if (gvalue.getAttribute() instanceof NamedAttribute) {
                keyAttribute = ((NamedAttribute) gvalue.getAttribute()).getName();
            }
            if (gvalue.getOperand() instanceof LiteralExpression) {
                idValueString = ((LiteralExpression) gvalue.getOperand()).getValue()
                        .asString(null);
            }

            if (!metadata.hasAttribute(keyAttribute) || !metadata.getAttribute(keyAttribute)
                    .isPrimaryKey()) {
                throw ErrorFactory.create("The Id must be specified in an update.");
            }

            this.requestProperties.setValue("table", tableColumns.getEntityName());
            this.requestProperties.setValue(FieldNames.ID_VALUE, idValueString);

            // The keys are the lower-cased column names that chooseUpdateStrategy put into the
            // map. Only owner-typed attributes are used, and their referencename decides whether
            // the value is the owner's id or its logical name.
            for (Enumeration e = values.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                String dataSourceDataType = metadata.getAttributeProperty(key, "datasourcedatatype");
                metadata.getAttributeProperty(key, "internalcolumnname");

                if (StringUtils.equalsIgnoreCase(dataSourceDataType, "owner")) {
                    String referencename = metadata.getAttributeProperty(key, "referencename");

                    if (StringUtils.equalsIgnoreCase(referencename, "id")) {
                        AttributeRef assignedValue = (AttributeRef) values.get(key);
                        // A plain literal is used as it is. Otherwise the literal of the value's
                        // expression is used.
                        if (assignedValue.isLiteral()) {
                            ownerId = assignedValue.getLiteral()
                                    .asString(null);
                        } else if (assignedValue.getExpression() != null) {
                            ownerId = assignedValue.getExpression()
                                    .getLiteral()
                                    .asString("");
                        }
                    } else if (StringUtils.equalsIgnoreCase(referencename, "logicalname")) {
                        AttributeRef assignedValue = (AttributeRef) values.get(key);
                        if (assignedValue.isLiteral()) {
                            ownerLogicalName = assignedValue.getLiteral()
                                    .asString(null);
                        } else if (assignedValue.getExpression() != null) {
                            ownerLogicalName = assignedValue.getExpression()
                                    .getLiteral()
                                    .asString("");
                        }
                    }
                }
            }

            // The owner properties are set only when both parts were found. If either is missing,
            // the request is sent without them.
            if (!StringUtils.isEmpty(ownerId) && !StringUtils.isEmpty(ownerLogicalName)) {
                this.requestProperties.setValue(FieldNames.OWNER_ID, ownerId);
                this.requestProperties.setValue(FieldNames.OWNER_LOGICAL_NAME, ownerLogicalName);
            }

            // Response handling matches executeSingleUpdate: any failure throws, otherwise one
            // affected-rows row is written, then one Id row per response.
            pendingResponses.clear();
            int affectedRows = 0;

            this.request.execute(updateBy, this.requestProperties, this);

            for (int i = 0; i < pendingResponses.size(); i++) {
                ResponseRecord response = (ResponseRecord) pendingResponses.get(i);
                boolean success =
                        StringUtils.toBoolean(response.getField("success"), false);
                if (!success) {
                    throw ExceptionWrapper.wrap(new ServiceFault(response.getField("errormessage")));
                }
                affectedRows++;
            }

            // Write a row to the result output
            this.request.addResult("@affectedrows", affectedRows + "");
            this.request.endRow();

            for (int i = 0; i < pendingResponses.size(); i++) {
                ResponseRecord response = (ResponseRecord) pendingResponses.get(i);
                this.request.addResult("Id", response.getField("Id"));
                this.request.endRow();
            }
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    /**
     * Changes a record's state and status. Each assigned statecode or statuscode value is stored
     * as a request property named by its internal column, next to the record id and the normalized
     * table name.
     */
    private void executeStateUpdate(UpdateStrategy updateBy, TableColumns tableColumns,
                                    EntityMetadata metadata, Hashtable values) throws DialectException {
        TableName tableName = tableColumns.getTableName();

        IdValue idValue = tableColumns.getIdValue();
        if (!(idValue instanceof GuidIdValue)) {
            throw ErrorFactory.create("The Id must be specified in an update.");
        }
        try {
            GuidIdValue gvalue = (GuidIdValue) idValue;
            String keyAttribute = "";
            String idValueString = "";
            if (gvalue.getAttribute() instanceof NamedAttribute) {
                keyAttribute = ((NamedAttribute) gvalue.getAttribute()).getName();
            }
            if (gvalue.getOperand() instanceof LiteralExpression) {
                idValueString = ((LiteralExpression) gvalue.getOperand()).getValue()
                        .asString(null);
            }

            if (!metadata.hasAttribute(keyAttribute) || !metadata.getAttribute(keyAttribute)
                    .isPrimaryKey()) {
                throw ErrorFactory.create("The Id must be specified in an update.");
            }

            this.requestProperties.setValue(FieldNames.ID_VALUE, idValueString);
            this.requestProperties.setValue("table", entityNames.normalize(tableName.getLogicalName()));

            for (Enumeration e = values.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                // The internal column name, not the SQL column name, decides which values count,
                // and it also becomes the property name. Example: assigning 1 to a column whose
                // internal name is statecode sets the property statecode to '1'.
                String internalName = metadata.getAttributeProperty(key, "internalcolumnname");

                if (StringUtils.equalsIgnoreCase(internalName, "statecode") ||
                        StringUtils.equalsIgnoreCase(internalName, "statuscode")) {
                    String value = "";
                    AttributeRef assignedValue = (AttributeRef) values.get(key);
                    if (assignedValue.isLiteral()) {
                        value = assignedValue.getLiteral()
                                .asString(null);
                    } else if (assignedValue.getExpression() != null) {
                        value = assignedValue.getExpression()
                                .getLiteral()
                                .asString("");
                    }

                    // Empty values are not written, so a state update that names only one code
                    // sends only that code.
                    if (!StringUtils.isEmpty(value)) {
                        this.requestProperties.setValue(internalName, value);
                    }
                }
            }

            pendingResponses.clear();
            int affectedRows = 0;

            // addRecord fills pendingResponses during this call; the loops below read them the
            // same way as the other single-record updates.
            this.request.execute(updateBy, this.requestProperties, this);

            for (int i = 0; i < pendingResponses.size(); i++) {
                ResponseRecord response = (ResponseRecord) pendingResponses.get(i);
                boolean success =
                        StringUtils.toBoolean(response.getField("success"), false);
                if (!success) {
                    throw ExceptionWrapper.wrap(new ServiceFault(response.getField("errormessage")));
                }
                affectedRows++;
            }

            // Write a row to the result output
            this.request.addResult("@affectedrows", affectedRows + "");
            this.request.endRow();

            for (int i = 0; i < pendingResponses.size(); i++) {
                ResponseRecord response = (ResponseRecord) pendingResponses.get(i);
                this.request.addResult("Id", response.getField("Id"));
                this.request.endRow();
            }
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    /**
     * Sends the records of an UPDATE ... SELECT in batches of getBatchSize(), choosing the
     * per-batch request builder by strategy type. Unlike the single-record updates, failed
     * responses are counted rather than thrown.
     */
    private void executeBulkUpdate(UpdateStrategy updateBy, TableColumns tableColumns,
                                   EntityCollection entityCollection, EntityMetadata metadata,
                                   Hashtable values) throws DialectException {
        String tableName = tableColumns.getEntityName();
        if (StringUtils.equalsIgnoreCase(tableName, "listmember")
                || StringUtils.equalsIgnoreCase(tableName, "campaignitem")) {
            throw ErrorFactory.create("The table '{0}' does not support BULK operations.", new Object[]{tableName});
        }

        int batchSize = getBatchSize();
        AttributeRecord[] records = toRecordArray(entityCollection.getEntities());
        int expectedRows = records.length;
        // This is the ceiling of records over batch size. Example: 250 records at 100 per batch
        // give 2 full batches plus 1 for the remaining 50, so 3; 200 records give exactly 2; no
        // records give 0, and then only the affected-rows row is written.
        int iterations = expectedRows % batchSize != 0 ? (expectedRows / batchSize) + 1 : (expectedRows / batchSize);

        String keyAttribute = "";

        // The key column is the first assigned column that metadata marks as a primary key, in the
        // map's enumeration order.
        for (Enumeration e = values.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            if (metadata.hasAttribute(key) && metadata.getAttribute(key)
                    .isPrimaryKey()) {
                keyAttribute = key;
                break;
            }
        }

        // Cleared once before all batches, so responses from every batch accumulate and are
        // counted together at the end.
        pendingResponses.clear();

        // Batch i covers records i*batchSize to (i+1)*batchSize-1, and the builders stop at the
        // last record. With 250 records at 100 per batch, the third batch covers 200 to 249. Each
        // builder fills requestProperties before the same properties object is executed.
        for (int i = 0; i < iterations; i++) {
            if (updateBy instanceof UpdateSelectStrategy) {
                addStateBulkRequests(records, i * batchSize, ((i + 1) * batchSize) - 1, keyAttribute, tableColumns,
                        metadata, values);
            } else if (updateBy instanceof BatchUpdateStrategy) {
                addOwnerBulkRequests(records, i * batchSize, ((i + 1) * batchSize) - 1, tableColumns, metadata);
            } else {
                addBulkRequests(records, i * batchSize, ((i + 1) * batchSize) - 1, keyAttribute, tableColumns,
                        metadata, values);
            }
            this.request.execute(updateBy, this.requestProperties, this);
        }

        populateResultInfo(pendingResponses);

        int affectedRows = 0;
        // Only successful responses are counted. A failed response adds nothing and does not stop
        // the count.
        for (int i = 0; i < pendingResponses.size(); i++) {
            affectedRows += StringUtils.toBoolean(((ResponseRecord) pendingResponses.get(i)).getField("success"), false) ? 1 : 0;
        }
        this.request.addResult("@affectedrows", affectedRows + "");
        this.request.endRow();
    }

    /**
     * An UPDATE whose condition does not name one record by its key updates, as an UPDATE ... SELECT,
     * the records a SELECT of the key with that condition gives, page by page: each gets the key and the assigned values.
     */
    private void selectRecords(TableColumns update, EntityMetadata metadata) throws Exception {
        // Nothing is selected when records are already given, when there is no condition, or when
        // the condition is an equality on a primary key, because those cases run without a
        // collection.
        IdValue where = update.getIdValue();
        if (update.getEntityCollection() != null || where == null || (where instanceof GuidIdValue
                && ((GuidIdValue) where).getOperator() == ComparisonOperator.EQUAL
                && ((GuidIdValue) where).getAttribute() instanceof NamedAttribute
                && metadata.hasAttribute(((NamedAttribute) ((GuidIdValue) where).getAttribute()).getName())
                && metadata.getAttribute(((NamedAttribute) ((GuidIdValue) where).getAttribute()).getName()).isPrimaryKey())) {
            return;
        }
        String key = null;
        // The loop keeps the last primary-key column it meets, so with one key column that column
        // is the one selected.
        for (int i = 0; i < metadata.getColumnCount(); i++) {
            if (metadata.getColumn(i).isPrimaryKey()) {
                key = metadata.getColumn(i).getName();
            }
        }
        // The SELECT reads only the key, under the UPDATE's own condition.
        QueryRequest select = new QueryRequest(update.getTableName());
        select.getColumns().add(new ColumnRef(key));
        select.condition = where;
        List<AttributeRecord> records = new ArrayList<AttributeRecord>();
        String next = null;
        // next is reset for each page and then set from each row in turn, so only the last row's
        // rows@next value decides whether another page is requested. An empty page ends the loop.
        do {
            ExecuteRequest selectRequest = new ExecuteRequest(connection);
            selectRequest.setObject("query", new QueryHolder(select, null));
            selectRequest.setSetting("rows@next", next);
            // Each page runs through a new FetchXmlDataLoader with its own ExecuteRequest, which
            // carries the query and the page marker.
            new FetchXmlDataLoader().persistSession(selectRequest);
            next = null;
            for (AttributeRecord row : selectRequest.getRows()) {
                // Every selected record gets the same assigned values, copied as strings; a column
                // without a value is stored as null. Example: SET name='x' with a condition
                // matching three records gives three bags, each with its own key and name='x'.
                AttributeRecord record = new PropertyBag();
                record.set(key, row.get(key));
                for (ColumnInfo column : update.columns) {
                    record.set(column.getName(), column.hasValue() ? column.getValue().asString(null) : null);
                }
                records.add(record);
                next = row.get("rows@next");
            }
        } while (next != null);
        select.getEntities().addAll(records);
        // The key column goes in front of the assigned columns, so columns[0] is the key and the
        // rest keep their order. Setting entityCollection sends executeUpdate down the bulk path.
        ColumnInfo[] columns = new ColumnInfo[update.columns.length + 1];
        columns[0] = new ColumnRef(key);
        System.arraycopy(update.columns, 0, columns, 1, update.columns.length);
        update.columns = columns;
        update.entityCollection = select;
    }

    /** The records of an UPDATE ... SELECT, as the batches read them. */
    private AttributeRecord[] toRecordArray(List entities) {
        return (AttributeRecord[]) entities.toArray(new AttributeRecord[entities.size()]);
    }

    /**
     * Fills one batch of generic updates. For each record from start to end it stores the record's
     * key value, entity XML built from the record and the assigned values, and the entity name, in
     * slots counted from 0 within the batch.
     */
    private void addBulkRequests(AttributeRecord[] records, int start, int end, String keyAttribute,
                                 TableColumns tableColumns, EntityMetadata metadata,
                                 Hashtable values) throws DialectException {
        // Returns without touching the properties only when start lies beyond the array. A start
        // equal to the array length still writes an entitycount of 0.
        if (records.length < start)
            return;
        try {
            int entitiesAdded = 0;
            for (int i = start; (i <= end) && (i < records.length); i++) {
                AttributeRecord record = records[i];
                String tableName = tableColumns.getEntityName();
                String entityName = entityNames.normalize(tableName);
                String keyString = record.getValue(keyAttribute);
                String entityXml =
                        CrmXmlBuilder.buildAttributes(record, entityName, metadata, values,
                                connection.getBoolean(FieldNames.RESOLVE_OPTIONS, true));

                this.requestProperties.setValue(FieldNames.ID_VALUE, keyString, entitiesAdded);
                this.requestProperties.setValue(FieldNames.REQUEST_XML, entityXml, entitiesAdded);
                this.requestProperties.setValue(FieldNames.ENTITY_NAME, entityName, entitiesAdded);

                entitiesAdded++;
            }

            // Written after the loop, so it equals the number of slots filled in this batch, for
            // example 50 for the last batch of 250 records at 100 per batch.
            this.requestProperties.setValue("entitycount", entitiesAdded + "");
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    /**
     * Fills one batch of owner changes. Each record's owner id and owner logical name are read
     * under the names of the assigned owner columns, and the record id from its Id field.
     */
    private void addOwnerBulkRequests(AttributeRecord[] records, int start, int end, TableColumns tableColumns,
                                      EntityMetadata metadata) throws DialectException {
        if (records.length < start)
            return;

        String ownerId = null;
        String ownerLogicalName = null;

        AttributeList columns = tableColumns.getColumns();
        // This loop finds column names, not values. ownerId and ownerLogicalName end up holding
        // the names of the assigned owner columns, which are then used to read each record.
        for (int i = 0; i < columns.size(); i++) {
            AttributeRef assignedValue = (AttributeRef) columns.get(i);
            String key = assignedValue.getName();

            String dataSourceDataType = metadata.getAttributeProperty(key, "datasourcedatatype");
            if (StringUtils.equalsIgnoreCase(dataSourceDataType, "owner")) {

                String referencename = metadata.getAttributeProperty(key, "referencename");
                if (StringUtils.equalsIgnoreCase(referencename, "id")) {
                    ownerId = key;
                } else if (StringUtils.equalsIgnoreCase(referencename, "logicalname")) {
                    ownerLogicalName = key;
                }
            }
        }

        int entitiesAdded = 0;
        String tableName = tableColumns.getEntityName();
        String entityName = entityNames.normalize(tableName);

        // Unlike addBulkRequests, the slots use the absolute record index i, and entitystartindex
        // gives where the batch starts. For the second batch of 100, the slots are 100 to 199.
        for (int i = start; (i <= end) && (i < records.length); i++) {
            AttributeRecord record = records[i];
            this.requestProperties.setValue(FieldNames.ENTITY_NAME, entityName, i);
            this.requestProperties.setValue(FieldNames.RECORD_ID, record.getValue("Id"), i);
            this.requestProperties.setValue(FieldNames.OWNER_ID, record.getValue(ownerId), i);
            this.requestProperties.setValue(FieldNames.OWNER_LOGICAL_NAME, record.getValue(ownerLogicalName), i);

            entitiesAdded++;
        }

        this.requestProperties.setValue("entitycount", entitiesAdded + "");
        this.requestProperties.setValue("entitystartindex", start + "");
    }

    /**
     * Fills one batch of state changes. Each record that has both a state code and a status code
     * becomes a state-change XML request for the key value read under keyAttribute.
     */
    private void addStateBulkRequests(AttributeRecord[] records, int start, int end, String keyAttribute,
                                      TableColumns tableColumns, EntityMetadata metadata,
                                      Hashtable values) throws DialectException {
        if (records.length < start)
            return;

        boolean allowOptionValues = connection.getBoolean(FieldNames.RESOLVE_OPTIONS, true);
        int entitiesAdded = 0;
        for (int i = start; (i <= end) && (i < records.length); i++) {
            AttributeRecord record = records[i];
            String keyString = record.getValue(keyAttribute);
            String entityName = entityNames.normalize(tableColumns.getEntityName());
            String stateCode = record.getValue(FieldNames.STATE_CODE);
            String stateDescription = record.getValue(FieldNames.STATE_DESCRIPTION);
            String statusCode = record.getValue(FieldNames.STATUS_CODE);

            // A record missing either code is skipped without using a slot, so slots stay
            // contiguous from 0 and entitycount counts only the records sent. Example: 97 when 3
            // of 100 records lack a code.
            if (StringUtils.isEmpty(stateCode) || StringUtils.isEmpty(statusCode))
                continue;

            // With RESOLVE_OPTIONS on, which is the default, each code goes through
            // resolveOptionValue with the option list from the metadata's Values property before
            // the XML is built.
            if (allowOptionValues) {
                stateCode = BaseFetchLoader.resolveOptionValue(FieldNames.STATE_CODE, "State", stateCode,
                        metadata.getAttributeProperty(FieldNames.STATE_CODE, "Values"), null);
                statusCode = BaseFetchLoader.resolveOptionValue(FieldNames.STATUS_CODE, "Status", statusCode,
                        metadata.getAttributeProperty(FieldNames.STATUS_CODE, "Values"), null);
            }

            String stateXml = CrmXmlBuilder.buildRequestXml(entityName, keyString, stateCode, statusCode, stateDescription);

            this.requestProperties.setValue(FieldNames.REQUEST_XML, stateXml, entitiesAdded);
            entitiesAdded++;
        }

        this.requestProperties.setValue("entitycount", entitiesAdded + "");
        // Slots here are numbered from 0 within the batch, while entitystartindex still gives the
        // index of the batch's first record.
        this.requestProperties.setValue("entitystartindex", start + "");
    }

    @Override
    public void addRecord(AttributeRecord response) throws DialectException {
        ResponseRecord sr = ((ServiceResponse) response).getRecord();

        pendingResponses.add(sr);
    }

    /**
     * Checks the assigned columns, puts each one into values keyed by its lower-cased name, and
     * returns the strategy for the kind of update. It returns null when there is no state or owner
     * column.
     */
    private UpdateStrategy chooseUpdateStrategy(QueryContext context, EntityMetadata metadata,
                                                TableColumns tableColumns, Hashtable values) throws DialectException {
        boolean hasOtherField = false;
        boolean hasStateField = false;
        boolean hasOwnerField = false;

        AttributeList columns = tableColumns.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            AttributeRef assignedValue = (AttributeRef) columns.get(i);

            // A single read-only column fails the whole statement before any request is sent.
            if (metadata.isReadOnly(assignedValue.getName())) {
                throw ErrorFactory.create("Could not update the read-only column {0}.",
                        new Object[]{assignedValue.getName()});
            }

            String dataSourceType = metadata.getAttributeProperty(assignedValue.getName(), "datasourcedatatype");
            String internalName = metadata.getAttributeProperty(assignedValue.getName(), "internalcolumnname");
            // State is recognised by internal column name and owner by data-source type. A column
            // matching both counts as state.
            if (StringUtils.equalsIgnoreCase(internalName, "statecode") ||
                    StringUtils.equalsIgnoreCase(internalName, "statuscode")) {
                hasStateField = true;
            } else if (StringUtils.equalsIgnoreCase(dataSourceType, "owner")) {
                hasOwnerField = true;
            } else {
                // With a record collection, a column that metadata says supports bulk update is
                // not counted as another field, so it can accompany a state or owner change.
                if ((tableColumns.getEntityCollection() != null) &&
                        (metadata.supportsBulkUpdate(assignedValue.getName()))) {
                    // Selective Update
                } else {
                    hasOtherField = true;
                }
            }
            // Every column lands in values, whatever its kind. Because keys are lower-cased, Name
            // and NAME share a key, and the later assignment wins.
            values.put(assignedValue.getName()
                    .toLowerCase(), assignedValue);
        }
        // Other fields cannot be mixed with state or owner fields. State and owner together are
        // not rejected here, and state takes precedence below.
        if (hasOtherField) {
            if (hasStateField) {
                throw ErrorFactory.create("You cannot include any other fields when updating StateCode and StatusCode.");
            }
            if (hasOwnerField) {
                throw ErrorFactory.create("You cannot include any other fields when updating OwnerId.");
            }
        }
        // A bulk update takes the context's state strategy. A single-record update gets a new
        // StateUpdateStrategy, which executeUpdate routes to executeStateUpdate.
        if (hasStateField) {
            if (tableColumns.getEntityCollection() != null) {
                return context.getStateUpdate();
            }
            return new StateUpdateStrategy();
        }
        // A bulk update takes the context's owner strategy. A single-record update gets a new
        // OwnerUpdateStrategy, which executeUpdate routes to executeOwnerUpdate.
        if (hasOwnerField) {
            if (tableColumns.getEntityCollection() != null) {
                return context.getOwnerUpdate();
            }
            return new OwnerUpdateStrategy();
        }

        // Null lets executeUpdate fall back to the context's single-update or bulk-update
        // strategy.
        return null;
    }
}
