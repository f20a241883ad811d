/*
 * Pages through audit records for one entity type by building an escaped fetch query, wrapping it
 * in a SOAP RetrieveMultiple body and sending it to the organization service path under the
 * configured URL. execute reads the entity name and id column from settings, then buildFetchXml
 * assembles the query from the request's paging values and the settings' filters. handleResponse
 * turns each returned page into output rows. When more pages exist, it also records a continuation
 * token built from the next page number and the entity name. pageNumber is instance state shared
 * between building the query and writing that token.
 */
package FenreRo;

public class AuditLogReader extends CrmReaderBase implements UpdateStrategy, XmlContext
{
    /**
     * Rows per page used when the request gives no page size.
     */
    private static int pageSize = 50;
    /**
     * Request body into which StringUtils.format substitutes the query text at {0}. The query must
     * already be entity-escaped because it sits as text inside the Query element.
     */
    protected static String soapBodyTemplate = "  <soap:Body>\n    <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\">\n      <request xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" i:type=\"a:RetrieveMultipleRequest\">\n        <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n          <a:KeyValuePairOfstringanyType>\n            <b:key>Query</b:key>\n            <b:value i:type=\"a:FetchExpression\">\n              <a:Query>\n{0}              </a:Query>\n            </b:value>\n          </a:KeyValuePairOfstringanyType>\n        </a:Parameters>\n        <a:RequestId i:nil=\"true\"/>\n        <a:RequestName>RetrieveMultiple</a:RequestName>\n      </request>\n    </Execute>\n  </soap:Body>\n</soap:Envelope>";
    /**
     * Starts at 1 and is overwritten only when the request carries a page number, so a value set
     * by one call stays for later calls on the same instance.
     */
    private int pageNumber;
    String entityName;
    String idColumn;
    
    public AuditLogReader() {
        this.pageNumber = 1;
    }
    
    @Override
    public String getName() {
        return "";
    }
    
    @Override
    public void execute(final ExecuteRequest request) throws DialectException {
        // prepare runs before any settings are read in this method.
        this.prepare(request);
        this.entityName = this.settings.getValue(FieldNames.ENTITY_NAME);
        this.idColumn = this.settings.getValue(FieldNames.ID_COLUMN);
        // A missing id column setting falls back to "Id", the output column name under which
        // handleResponse writes each object id.
        if (StringUtils.isEmpty(this.idColumn)) {
            this.idColumn = "Id";
        }
        // The entity name is required because it feeds both the objecttypecode condition and the
        // continuation token.
        if (StringUtils.isEmpty(this.entityName)) {
            throw ErrorFactory.create("A value must be specified for [{0}].", new Object[] { FieldNames.ENTITY_NAME });
        }
        final String baseUrl = this.settings.getValue(FieldNames.URL);
        final CrmRequest service = this.createService(this.createRequestContext());
        final String data = this.buildFetchXml(request);
        // Any failure from sending is rethrown through ExceptionWrapper, so callers see only the
        // wrapped exception.
        try {
            service.send(baseUrl + "/XRMServices/2011/Organization.svc", data);
        }
        catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }
    
    protected String buildFetchXml(final ExecuteRequest request) throws DialectException {
        // A page number that is present is parsed with 1 passed to toInt as its default.
        if (!StringUtils.isEmpty(request.getParameter(FieldNames.PAGE_NUMBER))) {
            this.pageNumber = StringUtils.toInt(request.getParameter(FieldNames.PAGE_NUMBER), 1);
        }
        String rowsPerPage = request.getParameter(FieldNames.PAGE_SIZE);
        if (StringUtils.isEmpty(rowsPerPage)) {
            rowsPerPage = pageSize + "";
        }
        final String pageNumber = this.pageNumber + "";
        // Each date bound becomes an optional createdon condition: gt for the lower bound and le
        // for the upper bound. When a setting is unset it stays empty, and the append below adds
        // nothing for it.
        String createdAfter = this.settings.getValue(FieldNames.CREATED_AFTER);
        if (!StringUtils.isEmpty(createdAfter)) {
            createdAfter = "                      &lt;condition attribute='createdon' operator='gt' value='" + createdAfter + "'/&gt;\n";
        }
        String createdBefore = this.settings.getValue(FieldNames.CREATED_BEFORE);
        if (!StringUtils.isEmpty(createdBefore)) {
            createdBefore = "                      &lt;condition attribute='createdon' operator='le' value='" + createdBefore + "'/&gt;\n";
        }
        final StringBuilder builder = new StringBuilder();
        // Angle brackets are written as &lt; and &gt; so the query travels as escaped text. For
        // example, page size 50 and page 2 give count='50' page='2'.
        builder.append("                &lt;fetch count='").append(rowsPerPage).append("' page='").append(pageNumber).append("' distinct='false' mapping='logical' aggregate='false'&gt;\n");
        builder.append("                  &lt;entity name='audit'&gt;\n");
        builder.append("                    &lt;attribute name='auditid'/&gt;\n");
        builder.append("                    &lt;attribute name='objectid'/&gt;\n");
        builder.append("                    &lt;attribute name='objecttypecode'/&gt;\n");
        builder.append("                    &lt;filter&gt;\n");
        builder.append("                      &lt;condition attribute='objecttypecode' operator='eq' value='").append(this.entityName).append("'/&gt;\n");
        // The operation setting is mandatory, because toOperationCode throws for anything other
        // than delete.
        builder.append("                      &lt;condition attribute='operation' operator='eq' value='").append(this.toOperationCode(this.settings.getValue(FieldNames.OPERATION))).append("'/&gt;\n");
        builder.append(StringUtils.defaultIfEmpty(createdAfter, "")).append(StringUtils.defaultIfEmpty(createdBefore, ""));
        builder.append("                    &lt;/filter&gt;\n");
        builder.append("                  &lt;/entity&gt;\n");
        builder.append("                &lt;/fetch&gt;\n");
        return StringUtils.format(AuditLogReader.soapBodyTemplate, new String[] { builder.toString() });
    }
    
    /**
     * Only "delete", compared without case, is accepted and maps to "3". A null, empty or any
     * other value raises a not-supported error.
     */
    private String toOperationCode(final String operation) throws DialectException {
        if (!StringUtils.isEmpty(operation)) {
            if (StringUtils.equalsIgnoreCase(operation, "delete")) {
                return "3";
            }
        }
        throw ErrorFactory.create("The operation [{0}] is not supported.", new Object[] { operation });
    }
    
    protected XmlHandler createRequestContext() {
        return XmlHandler.forAuditPage(this);
    }
    
    protected CrmRequest createService(final XmlHandler context) {
        return CrmRequest.create(this.settings, context, this.context);
    }
    
    @Override
    public void handleResponse(final Object data) throws DialectException {
        // The response object must be an AuditPage. A null or empty entries list writes nothing,
        // not even a continuation token.
        final AuditPage page = (AuditPage)data;
        if (page.entries != null && page.entries.size() > 0) {
            // hasMore is read as a boolean with false as its fallback. For example, on page 2 for
            // entity "account" the token written is "3;account".
            if (StringUtils.toBoolean(page.hasMore, false)) {
                this.writer.setValue("rows@next", "" + (this.pageNumber + 1) + ";" + this.entityName);
            }
            // Each entry ends its own row, with the audit id under "auditId" and the object id
            // under the configured id column name.
            for (int i = 0; i < page.entries.size(); ++i) {
                final AuditEntry auditLogEntry = page.entries.get(i);
                this.writer.setValue("auditId", auditLogEntry.auditId);
                this.writer.setValue(this.idColumn, auditLogEntry.objectId);
                this.writer.endRow();
            }
        }
    }
}
