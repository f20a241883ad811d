package FenreRo;

/**
 * An operation that sends one request of its own: prepare takes the request's properties
 * (config) and output (writer); running it as an UpdateStrategy runs execute.
 */
abstract class RequestHandlerBase implements UpdateStrategy {
    protected AttributeRecord config;
    protected ExecuteRequest executionContext;
    protected Writer writer;

    public abstract String getAction();

    public abstract void execute(ExecuteRequest request) throws DialectException;

    @Override
    public String getServerVersion() {
        return "";
    }

    @Override
    public void persistSession(ExecuteRequest request) throws DialectException {
        execute(request);
    }

    protected void prepare(ExecuteRequest request) {
        executionContext = request;
        config = request.getProperties();
        writer = new Writer(request);
    }

    /** Writes the values of an output record to the request. */
    static class Writer {
        private final ExecuteRequest request;

        Writer(ExecuteRequest request) {
            this.request = request;
        }

        void writeValue(String name, String value) {
            request.put(name, value);
        }

        void finish() throws DialectException {
            request.endRow();
        }
    }
}
