package FenreRo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A request to the CRM Organization service: posts a SOAP envelope (the body given, from
 * soap:Body to the envelope's end) and hands the answer to the XML handler. An answer with
 * a SOAP fault fails with the fault's code and message, unless the handler reads faults.
 */
class CrmRequest extends HttpClientBase {
    static final String SERVICES_NS = "http://schemas.microsoft.com/xrm/2011/Contracts/Services";

    private final AttributeRecord config;
    private final XmlHandler handler;

    CrmRequest(AttributeRecord config, XmlHandler handler, Object executionContext) {
        super(executionContext, config);
        this.config = config;
        this.handler = handler;
    }

    static CrmRequest create(AttributeRecord config, XmlHandler handler, Object executionContext) {
        return new CrmRequest(config, handler, executionContext);
    }

    /** A request whose post data is the request text given (sent by sendRequest). */
    static CrmRequest create(AttributeRecord config, String requestText, Object executionContext) {
        CrmRequest request = new CrmRequest(config, new XmlNodeVisitor(null), executionContext);
        request.setPostData(requestText.getBytes(StandardCharsets.UTF_8));
        return request;
    }

    public void send(String url, String body) throws DialectException {
        StringBuilder envelope = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n");
        envelope.append("    <soap:Header>");
        String callerId = config == null ? null : config.get(FieldNames.CALLER_ID);
        if (!StringUtils.isEmpty(callerId)) {
            envelope.append("<CallerId xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts\">")
                    .append(StringUtils.escapeXml(callerId)).append("</CallerId>");
        }
        envelope.append("</soap:Header>\n").append(body);
        setPostData(envelope.toString().getBytes(StandardCharsets.UTF_8));
        setRequestMethod(1);
        setCharset("utf-8");
        setContentType("text/xml; charset=utf-8");
        setHeader("SOAPAction", SERVICES_NS + "/IOrganizationService/" + actionOf(body));
        String token = config == null ? null : config.get(FieldNames.SESSION_SECURITY_DATA);
        if (!StringUtils.isEmpty(token)) {
            setAuthorization("Bearer " + token);
        }
        try {
            sendRequest(url);
        } catch (DataWindowException e) {
            throw new ParseException(e.getMessage(), e);
        }
        if (getStatus() >= 400 && !(handler instanceof SoapFaultParser)) {
            final FaultDetails[] fault = new FaultDetails[1];
            new SoapFaultParser(new XmlContext() {
                @Override
                public void handleResponse(Object data) {
                    fault[0] = (FaultDetails) data;
                }
            }).parse(new ByteArrayInputStream(getResponseBody()));
            if (fault[0] == null || StringUtils.isEmpty(fault[0].faultMessage)) {
                throw new ParseException(String.valueOf(getStatus()), "The service answered " + getStatusLine());
            }
            throw new ParseException(fault[0].faultCode, fault[0].faultMessage);
        }
        handler.parse(new ByteArrayInputStream(getResponseBody()));
    }

    /** The local name of the body's first element: the service operation called. */
    private static String actionOf(String body) {
        int i = body.indexOf("Body>");
        i = i < 0 ? -1 : body.indexOf('<', i);
        if (i < 0) {
            return "Execute";
        }
        int end = i + 1;
        while (end < body.length() && " />\n\r\t".indexOf(body.charAt(end)) < 0) {
            end++;
        }
        String name = body.substring(i + 1, end);
        return name.substring(name.indexOf(':') + 1);
    }
}
