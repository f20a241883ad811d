package FenreRo;

/**
 * Base of an operation that reads a CRM answer into itself (it is the XmlContext of its handler):
 * its request is made by createRoot or createTransformer from the properties and options held here.
 */
abstract class XmlModelBase {
    protected AttributeRecord rootConfig;
    protected AttributeRecord transformerConfig;
    protected Object rootContext;
    protected Object transformerContext;

    protected CrmRequest createRoot() {
        return null;
    }

    protected CrmRequest createTransformer() {
        return null;
    }

    public String getServerVersion() {
        return "";
    }

    public void persistSession(ExecuteRequest request) throws DialectException {
    }
}
