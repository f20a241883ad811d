package FenreRo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the update requests its properties describe and writes a record per request (Id, success,
 * errorcode, errormessage): one request through Execute, a batch through ExecuteMultiple. This class
 * sends Update requests (Entityset, idvalue, requestxml: the attributes from CrmXmlBuilder; in a batch
 * each "#index"ed, entitycount of them); the strategies override addRequests.
 */
class UpdateOperation implements UpdateStrategy, XmlContext {
    private final boolean batch;
    private final List<String> ids = new ArrayList<String>();
    private final List<String> items = new ArrayList<String>();
    private ExecuteRequest request;

    UpdateOperation(boolean batch) {
        this.batch = batch;
    }

    @Override
    public String getServerVersion() {
        return "";
    }

    /** The suffix of the index-th item's properties in a batch ("" for a single request). */
    String at(int index) {
        return batch ? DynamicsCrmConnector.hashDelimiter + index : "";
    }

    int count(AttributeRecord p) {
        return batch ? StringUtils.toInt(p.get("entitycount"), 0) : 1;
    }

    void addRequests(AttributeRecord p) throws DialectException {
        for (int i = 0; i < count(p); i++) {
            String id = p.get(FieldNames.ID_VALUE + at(i));
            add(id, "<c:OrganizationRequest i:type=\"a:UpdateRequest\"><a:Parameters><a:KeyValuePairOfstringanyType><b:key>Target</b:key>"
                    + "<b:value i:type=\"a:Entity\"><a:Attributes xmlns:b=\"http://schemas.microsoft.com/xrm/2011/Contracts\""
                    + " xmlns:c=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">" + p.get(FieldNames.REQUEST_XML + at(i))
                    + "</a:Attributes><a:EntityState i:nil=\"true\"/><a:FormattedValues/><a:Id>" + StringUtils.escapeXml(id) + "</a:Id><a:LogicalName>"
                    + StringUtils.escapeXml(p.get(FieldNames.ENTITY_NAME + at(i))) + "</a:LogicalName><a:RelatedEntities/></b:value>"
                    + "</a:KeyValuePairOfstringanyType></a:Parameters><a:RequestId i:nil=\"true\"/><a:RequestName>Update</a:RequestName></c:OrganizationRequest>");
        }
    }

    /** Adds a request (an OrganizationRequest element, prefixes a, b, c and i as in CrmXmlBuilder) for the record id. */
    void add(String id, String requestXml) {
        ids.add(id);
        items.add(requestXml);
    }

    @Override
    public void persistSession(ExecuteRequest request) throws DialectException {
        this.request = request;
        AttributeRecord p = request.getProperties();
        ids.clear();
        items.clear();
        addRequests(p);
        if (items.isEmpty()) {
            return;
        }
        String inner = batch ? "<request i:type=\"c:ExecuteMultipleRequest\"><a:Parameters><a:KeyValuePairOfstringanyType><b:key>Requests</b:key>"
                + "<b:value i:type=\"c:OrganizationRequestCollection\">" + String.join("", items) + "</b:value></a:KeyValuePairOfstringanyType>"
                + "<a:KeyValuePairOfstringanyType><b:key>Settings</b:key><b:value i:type=\"c:ExecuteMultipleSettings\"><c:ContinueOnError>true</c:ContinueOnError>"
                + "<c:ReturnResponses>true</c:ReturnResponses></b:value></a:KeyValuePairOfstringanyType></a:Parameters>"
                + "<a:RequestId i:nil=\"true\"/><a:RequestName>ExecuteMultiple</a:RequestName></request>"
                : items.get(0).replace("c:OrganizationRequest", "request");
        XmlHandler handler = batch ? new ItemsParser(this) : XmlHandler.forUpdateResponse(this);
        CrmRequest.create(p, handler, request).send(p.get(FieldNames.ENDPOINT), "  <soap:Body>\n    <Execute xmlns=\"" + CrmRequest.SERVICES_NS + "\""
                + " xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\""
                + " xmlns:c=\"http://schemas.microsoft.com/xrm/2012/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + inner + "</Execute>\n  </soap:Body>\n</soap:Envelope>");
    }

    /** A FaultDetails (one request) or an {index, errorcode, errormessage} item of a batch. */
    @Override
    public void handleResponse(Object data) throws DialectException {
        String[] item;
        boolean ok;
        if (data instanceof FaultDetails) {
            FaultDetails f = (FaultDetails) data;
            item = new String[] {"0", f.faultCode, f.faultMessage};
            ok = f.succeeded;
        } else {
            item = (String[]) data;
            ok = item[1] == null;
        }
        request.put("Id", ids.get(StringUtils.toInt(item[0], 0)));
        request.put("success", String.valueOf(ok));
        if (!ok) {
            request.put("errorcode", item[1]);
            request.put("errormessage", item[2]);
        }
        request.endRow();
    }

    /** Reads the response items of an ExecuteMultiple answer. */
    static final class ItemsParser extends XmlHandler {
        private static final String[] PATH = {"Envelope", "Body", "ExecuteResponse", "ExecuteResult", "Results",
                "KeyValuePairOfstringanyType", "value", "ExecuteMultipleResponseItem"};
        private final String[] item = new String[3];

        ItemsParser(XmlContext context) {
            super(context);
        }

        @Override
        protected int nextState(int state, String name) {
            if (state < PATH.length) {
                return StringUtils.equalsIgnoreCase(name, PATH[state]) ? state + 1 : 255;
            }
            if (state == 8) {
                return StringUtils.equalsIgnoreCase(name, "RequestIndex") ? 9 : StringUtils.equalsIgnoreCase(name, "Fault") ? 10 : 255;
            }
            return state != 10 ? 255 : StringUtils.equalsIgnoreCase(name, "ErrorCode") ? 11 : StringUtils.equalsIgnoreCase(name, "Message") ? 12 : 255;
        }

        @Override
        protected void endElement(int state, String name, String value) {
            if (state == 9 || state == 11 || state == 12) {
                item[state == 9 ? 0 : state - 10] = value.trim();
            } else if (state == 8) {
                addResult(item.clone());
                item[1] = null;
                item[2] = null;
            }
        }
    }
}
