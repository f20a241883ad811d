package FenreRo;

/**
 * An operation that reads from the Organization service on its own (execute): prepare gives it
 * the request's settings (the connection's properties, then the request's), the request as the
 * execution context and as the writer of its rows.
 */
abstract class CrmReaderBase {
    protected AttributeRecord settings;
    protected Object context;
    protected ExecuteRequest writer;

    public abstract String getName();

    public abstract void execute(ExecuteRequest request) throws DialectException;

    public String getServerVersion() {
        return "";
    }

    public void persistSession(ExecuteRequest request) throws DialectException {
        execute(request);
    }

    protected void prepare(ExecuteRequest request) {
        settings = new AttributeRecord();
        ConnectionInfo connection = (ConnectionInfo) request.getObject("connection");
        if (connection != null) {
            java.util.List names = connection.getPropertyNames();
            for (int i = 0; i < names.size(); i++) {
                settings.set((String) names.get(i), connection.getProperty((String) names.get(i)));
            }
        }
        String[] names = request.getProperties().getNames();
        for (int i = 0; i < names.length; i++) {
            settings.set(names[i], request.getProperty(names[i]));
        }
        context = request;
        writer = request;
    }
}
