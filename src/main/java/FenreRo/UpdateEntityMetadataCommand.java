package FenreRo;

/**
 * The UpdateEntityMetadata procedure (EntitySet, PropertyName, PropertyValue -> Success): retrieves
 * the entity's metadata through SoapMetadataHandler, which rewrites the named property, and sends
 * the result back in an UpdateEntity request; the handler's error, if any, ends the call.
 */
class UpdateEntityMetadataCommand extends BaseFetchLoader implements RowSet, XmlContext {
    private MetadataUpdate update;
    private FaultDetails result;

    @Override
    public String getServerVersion() {
        return "";
    }

    @Override
    public void persistSession(LoadRequest request) throws ParseException {
        initialize(request);
        checkSession();
        try {
            String entity = request.getProperty(FieldNames.ENTITY_NAME);
            String name = request.getProperty("PropertyName");
            FieldNames.checkRequired(FieldNames.ENTITY_NAME, entity);
            FieldNames.checkRequired("PropertyName", name);
            FieldNames.checkRequired("PropertyValue", request.getProperty("PropertyValue"));
            String endpoint = requestProperties.get(FieldNames.ENDPOINT);
            CrmRequest.create(requestProperties, new SoapMetadataHandler(this, name, request.getProperty("PropertyValue")), request)
                    .send(endpoint, QueryContext.executeBody("a:RetrieveEntityRequest", "RetrieveEntity",
                            QueryContext.metadataParameters("Entity", entity)));
            if (update == null || !StringUtils.isEmpty(update.error)) {
                throw ErrorFactory.create(update == null ? "The metadata of {0} was not returned." : update.error, entity);
            }
            CrmRequest.create(requestProperties, XmlHandler.forUpdateResponse(this), request).send(endpoint,
                    QueryContext.executeBody("a:UpdateEntityRequest", "UpdateEntity",
                            "<a:KeyValuePairOfstringanyType><b:key>Entity</b:key><b:value i:type=\"c:EntityMetadata\""
                            + " xmlns:c=\"http://schemas.microsoft.com/xrm/2011/Metadata\" xmlns=\"http://schemas.microsoft.com/xrm/2011/Metadata\">"
                            + update.value + "</b:value></a:KeyValuePairOfstringanyType>"
                            + QueryContext.parameter("MergeLabels", "boolean", "http://www.w3.org/2001/XMLSchema", "true")));
            request.put("success", String.valueOf(result.succeeded));
            if (!result.succeeded) {
                request.put("errorcode", result.faultCode);
                request.put("errormessage", result.faultMessage);
            }
            request.endRow();
        } catch (DialectException e) {
            translateException(e);
        }
    }

    @Override
    public void handleResponse(Object data) {
        if (data instanceof MetadataUpdate) {
            update = (MetadataUpdate) data;
        } else {
            result = (FaultDetails) data;
        }
    }
}
