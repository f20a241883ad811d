package FenreRo;

/** Base of a prepared CRM request: its properties (context), options and the request text it posts. */
abstract class RequestBase {
    protected AttributeRecord context;
    protected Object options;
    protected String requestText = "";

    public String getRequestText() {
        return requestText;
    }

    protected abstract CrmRequest createRequest();
}
