/*
 * Fetches the records deleted from one entity. persistSession finds the entity's primary-id
 * attribute, and handleDeleteRequest fills requestProperties with the object type code, a "delete"
 * change type, the primary id and an optional date range before running the query strategy. The
 * object type code comes either from the rows@next paging parameter or from a preliminary lookup
 * request. That request's rows reach addRecord through the QueryListener callback, which stores
 * the code in objectTypeCode.
 */
package FenreRo;

public class DeletedRecordsOperation extends DynamicsCrmConnector implements QueryListener, UpdateStrategy {
    /**
     * Filled only by addRecord during the lookup request. Once set, it stays until addRecord
     * overwrites it.
     */
    private String objectTypeCode;
    /**
     * Name of the first attribute flagged as primary id. If no attribute has that flag it stays
     * null, and null is stored under PRIMARY_ID.
     */
    private String primaryId;

    @Override
    public String getServerVersion() {
        return "";
    }

    @Override
    public void persistSession(ExecuteRequest executeRequest) throws DialectException {
        // Session setup runs first; the metadata lookup and query below rely on it.
        initialize(executeRequest);
        checkSession();
        try {
            QueryDefinition queryDefinition = query.getQueryDefinition();
            // The loop stops at the first primary-id attribute, so any later ones are ignored.
            for (AttributeMetadata tempAttribute : MetadataLookup.getAttributes(connection, queryDefinition.getEntityName())) {
                if (tempAttribute.isPrimaryId()) {
                    this.primaryId = tempAttribute.getName();
                    break;
                }
            }
            executeWithQuery(executeRequest, this.queryBuilder);
        }
        catch (DialectException e) {
            // DialectExceptions from the metadata lookup or either request are passed to
            // translateException.
            translateException(e);
        }
    }

    private void executeWithQuery(ExecuteRequest executeRequest, QueryContext queryContext) throws DialectException {
        // Statements that are not a QueryDefinition are ignored, and no request is sent.
        if (query.getStatement() instanceof QueryDefinition) {
            handleDeleteRequest(query.getQueryDefinition(), queryContext);
        }
    }

    // A BIGGER condition gives the start of the range, a SMALLER_EQUAL condition its end.
    private void setDateRangeParams(QueryDefinition queryDefinition) throws DialectException {
        IdValue conditionalValue;
        String lowerBound = "";
        String upperBound = "";
        conditionalValue = queryDefinition.getWhereCondition();
        // Without a WHERE clause neither range key is written, so any earlier values in
        // requestProperties stay.
        if (conditionalValue == null) {
            return;
        }
        GuidIdValue leftComparison = null;
        GuidIdValue rightComparison = null;
        GuidIdValue comparison = null;
        ReferenceInfo leftOperand = null;
        ReferenceInfo rightOperand = null;
        ReferenceInfo operand = null;
        try {
            // Each side of a compound condition must be a GuidIdValue with a ReferenceInfo
            // operand. Any other shape raises ClassCastException, which is reported as an
            // unsupported WHERE clause. Other condition types leave every variable null.
            if (conditionalValue instanceof CompoundValue) {
                leftComparison = (GuidIdValue) ((CompoundValue) conditionalValue).getLeft();
                rightComparison = (GuidIdValue) ((CompoundValue) conditionalValue).getRight();
                leftOperand = (ReferenceInfo) leftComparison.getOperand();
                rightOperand = (ReferenceInfo) rightComparison.getOperand();
            } else if (conditionalValue instanceof GuidIdValue) {
                comparison = (GuidIdValue) conditionalValue;
                operand = (ReferenceInfo) comparison.getOperand();
            }
        } catch (ClassCastException classCastException) {
            throw ErrorFactory.create("This WHERE clause is not supported for GetDeleted query: '{0}'.", new Object[]{queryDefinition.toString()});
        } catch (Exception exception) {
            throw ExceptionWrapper.wrap(exception);
        }
        // Given left "> x" and right "<= y", start is x and end is y. If both sides are BIGGER,
        // the right one wins. Any other operator leaves that bound empty.
        if (conditionalValue instanceof CompoundValue) {
            if (leftComparison.getOperator() == ComparisonOperator.BIGGER) {
                lowerBound = leftOperand.getLiteral().asString(null);
            } else if (leftComparison.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
                upperBound = leftOperand.getLiteral().asString(null);
            }
            if (rightComparison.getOperator() == ComparisonOperator.BIGGER) {
                lowerBound = rightOperand.getLiteral().asString(null);
            } else if (rightComparison.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
                upperBound = rightOperand.getLiteral().asString(null);
            }
        } else if (conditionalValue instanceof GuidIdValue) {
            if (comparison.getOperator() == ComparisonOperator.BIGGER) {
                lowerBound = operand.getLiteral().asString(null);
            } else if (comparison.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
                upperBound = operand.getLiteral().asString(null);
            }
        }
        // Both keys are written, and a missing side is stored as an empty string.
        requestProperties.put(FieldNames.RANGE_START, lowerBound);
        requestProperties.put(FieldNames.RANGE_END, upperBound);
    }

    private void handleDeleteRequest(QueryDefinition queryDefinition, QueryContext queryContext) throws DialectException {
        UpdateStrategy updateStrategy = null;
        // -1 marks that the paging token gave no type code.
        int nextTypeCode = -1;
        // rows@next carries the page count and, optionally, the object type code
        if (!StringUtils.isEmpty(this.request.getParameter("rows@next"))) {
            String nextRows = this.request.getParameter("rows@next");
            String[] splits = StringUtils.split(nextRows, ";");
            // A value of "3;42" gives pagecount "3" and type code 42, while "3" sets only
            // pagecount. A non-numeric page gives 0 and a non-numeric code gives -1, which forces
            // the lookup. Segments after the second are ignored.
            for (int index = 0; index < splits.length && index < 2; index++) {
                if (index == 0) {
                    int pageCount = StringUtils.toInt(splits[0], 0);
                    this.requestProperties.put("pagecount", pageCount + "");
                } else if (index == 1) {
                    nextTypeCode = StringUtils.toInt(splits[1], -1);
                }
            }
        }
        if (nextTypeCode != -1) {
            this.requestProperties.put(FieldNames.OBJECT_TYPE_CODE, nextTypeCode + "");
        } else {
            // The lookup runs with this object as listener, so each returned row passes through
            // addRecord and sets objectTypeCode.
            updateStrategy = queryContext.getLookupStrategy();
            this.requestProperties.put(FieldNames.ENTITY_NAME, EntityNames.resolve(queryDefinition.getEntityName()));
            this.request.execute(updateStrategy, this.requestProperties, this);
            // An empty code means addRecord saw no code and cancelled the request.
            if (StringUtils.isEmpty(this.objectTypeCode)) {
                throw ErrorFactory.create("The objectTypeCode for the entity '{0}' was not found", new Object[]{queryDefinition.getEntityName()});
            }
            this.requestProperties.put(FieldNames.OBJECT_TYPE_CODE, this.objectTypeCode);
        }
        // The final query reuses the same property map, so ENTITY_NAME from the lookup step is
        // still present when the lookup ran.
        this.requestProperties.put(FieldNames.CHANGE_TYPE, "delete");
        this.requestProperties.put(FieldNames.PRIMARY_ID, this.primaryId);
        setDateRangeParams(queryDefinition);
        updateStrategy = queryContext.getQueryStrategy();
        this.request.execute(updateStrategy, this.requestProperties);
    }

    @Override
    public void addRecord(AttributeRecord response) throws DialectException {
        // The response must be a ServiceResponse. A non-empty code overwrites any earlier one, so
        // the last row wins.
        String str = ((ServiceResponse) response).getRecord().getString(FieldNames.OBJECT_TYPE_CODE);
        if (!StringUtils.isEmpty(str))
            this.objectTypeCode = str;
        else
            this.request.cancel();
    }
}
