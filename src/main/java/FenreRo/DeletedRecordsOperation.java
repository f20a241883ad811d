package FenreRo;

public class DeletedRecordsOperation extends DynamicsCrmConnector implements QueryListener, UpdateStrategy {
    private String objectTypeCode;
    private String primaryId;

    @Override
    public String getServerVersion() {
        return "";
    }

    @Override
    public void persistSession(ExecuteRequest executeRequest) throws DialectException {
        initialize(executeRequest);
        checkSession();
        try {
            QueryDefinition queryDefinition = query.getQueryDefinition();
            for (AttributeMetadata tempAttribute : MetadataLookup.getAttributes((OrgContext) connection, queryDefinition.getEntityName())) {
                if (tempAttribute.isPrimaryId()) {
                    this.primaryId = tempAttribute.getName();
                    break;
                }
            }
            executeWithQuery(executeRequest, this.queryBuilder);
        }
        catch (DialectException e) {
            translateException(e);
        }
    }

    private void executeWithQuery(ExecuteRequest executeRequest, QueryContext queryContext) throws DialectException {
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
        if (conditionalValue == null) {
            return;
        }
        GuidIdValue guidIdValue1 = null;
        GuidIdValue guidIdValue2 = null;
        GuidIdValue guidIdValue3 = null;
        ReferenceInfo referenceInfo1 = null;
        ReferenceInfo referenceInfo2 = null;
        ReferenceInfo referenceInfo3 = null;
        try {
            if (conditionalValue instanceof CompoundValue) {
                guidIdValue1 = (GuidIdValue) ((CompoundValue) conditionalValue).getLeft();
                guidIdValue2 = (GuidIdValue) ((CompoundValue) conditionalValue).getRight();
                referenceInfo1 = (ReferenceInfo) guidIdValue1.getOperand();
                referenceInfo2 = (ReferenceInfo) guidIdValue2.getOperand();
            } else if (conditionalValue instanceof GuidIdValue) {
                guidIdValue3 = (GuidIdValue) conditionalValue;
                referenceInfo3 = (ReferenceInfo) guidIdValue3.getOperand();
            }
        } catch (ClassCastException classCastException) {
            throw ErrorFactory.create("This WHERE clause is not supported for GetDeleted query: '{0}'.", new Object[]{queryDefinition.toString()});
        } catch (Exception exception) {
            throw ExceptionWrapper.wrap((Throwable) exception);
        }
        if (conditionalValue instanceof CompoundValue) {
            if (guidIdValue1.getOperator() == ComparisonOperator.BIGGER) {
                lowerBound = referenceInfo1.getLiteral().asString((String) null);
            } else if (guidIdValue1.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
                upperBound = referenceInfo1.getLiteral().asString((String) null);
            }
            if (guidIdValue2.getOperator() == ComparisonOperator.BIGGER) {
                lowerBound = referenceInfo2.getLiteral().asString((String) null);
            } else if (guidIdValue2.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
                upperBound = referenceInfo2.getLiteral().asString((String) null);
            }
        } else if (conditionalValue instanceof GuidIdValue) {
            if (guidIdValue3.getOperator() == ComparisonOperator.BIGGER) {
                lowerBound = referenceInfo3.getLiteral().asString((String) null);
            } else if (guidIdValue3.getOperator() == ComparisonOperator.SMALLER_EQUAL) {
                upperBound = referenceInfo3.getLiteral().asString((String) null);
            }
        }
        requestProperties.put(FieldNames.RANGE_START, lowerBound);
        requestProperties.put(FieldNames.RANGE_END, upperBound);
    }

    private void handleDeleteRequest(QueryDefinition queryDefinition, QueryContext queryContext) throws DialectException {
        UpdateStrategy updateStrategy = null;
        int nextTypeCode = -1;
        // rows@next carries the page count and, optionally, the object type code
        if (!StringUtils.isNullOrEmpty(this.request.getParameter("rows@next"))) {
            String nextRows = this.request.getParameter("rows@next");
            String[] splits = StringUtils.split(nextRows, ";");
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
            updateStrategy = queryContext.getLookupStrategy();
            this.requestProperties.put(FieldNames.ENTITY_NAME, EntityNames.resolve(queryDefinition.getEntityName()));
            ((BulkExecutor) this.request).execute(updateStrategy, this.requestProperties, this);
            if (StringUtils.isNullOrEmpty(this.objectTypeCode)) {
                throw ErrorFactory.create("The objectTypeCode for the entity '{0}' was not found", new Object[]{queryDefinition.getEntityName()});
            }
            this.requestProperties.put(FieldNames.OBJECT_TYPE_CODE, this.objectTypeCode);
        }
        this.requestProperties.put(FieldNames.CHANGE_TYPE, "delete");
        this.requestProperties.put(FieldNames.PRIMARY_ID, this.primaryId);
        setDateRangeParams(queryDefinition);
        updateStrategy = queryContext.getQueryStrategy();
        ((BulkExecutor) this.request).execute(updateStrategy, this.requestProperties);
    }

    @Override
    public void initialize(AttributeRecord metadataReader) throws DialectException {
        String str = ((ServiceResponse) metadataReader).getRecord().getString(FieldNames.OBJECT_TYPE_CODE);
        if (!StringUtils.isNullOrEmpty(str))
            this.objectTypeCode = str;
        else
            this.request.cancel();
    }
}
