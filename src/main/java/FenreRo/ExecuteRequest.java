package FenreRo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A request an operation runs on: its objects (query, connection, parameters...), settings,
 * parameters and properties, and the records it writes. A sub-request (execute) shares the
 * objects, settings and parameters of its parent, takes the properties it is given, and hands
 * each record written to its listener.
 */
class ExecuteRequest implements BulkExecutor {
    private final TreeMap<String, Object> objects;
    private final TreeMap<String, String> settings;
    private final TreeMap<String, String> parameters;
    private final AttributeRecord properties;
    private final QueryListener listener;
    private final List<AttributeRecord> rows = new ArrayList<AttributeRecord>();
    private ServiceResponse current;
    private boolean cancelled;

    /** A request on the connection. */
    ExecuteRequest(MetadataProvider connection) {
        objects = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        properties = new AttributeRecord();
        listener = null;
        objects.put("connection", connection);
    }

    /** A sub-request of the parent. */
    ExecuteRequest(ExecuteRequest parent, AttributeRecord properties, QueryListener listener) {
        objects = parent.objects;
        settings = parent.settings;
        parameters = parent.parameters;
        this.properties = properties == null ? new AttributeRecord() : properties;
        this.listener = listener;
    }

    // ---- input
    public Object getObject(String name) {
        return objects.get(name);
    }

    public void setObject(String name, Object value) {
        objects.put(name, value);
    }

    public String getSetting(String name) {
        return settings.get(name);
    }

    public void setSetting(String name, String value) {
        settings.put(name, value);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.set(name, value);
    }

    /** The properties the request was given. */
    public AttributeRecord getProperties() {
        return properties;
    }

    public String getTableName() {
        return properties.get("Table");
    }

    public AttributeRecord createRecord() {
        return new PropertyBag();
    }

    public PropertyBag createPropertyBag() {
        return new PropertyBag();
    }

    // ---- output
    /** The record being written. */
    public ServiceResponse getOutputRow() {
        if (current == null) {
            current = new ServiceResponse();
        }
        return current;
    }

    public AttributeRecord newRecord() {
        return getOutputRow();
    }

    public void put(String name, Object value) {
        getOutputRow().set(name, value);
    }

    public void addResult(String name, Object value) {
        put(name, value);
    }

    public void setOutput(String name, Object value) {
        put(name, value);
    }

    public void setValue(String name, Object value) {
        put(name, value);
    }

    /** Ends the record being written: it goes to the listener, or to this request's rows. */
    public void endRow() throws ParseException {
        ServiceResponse record = getOutputRow();
        current = null;
        if (cancelled) {
            return;
        }
        if (listener == null) {
            rows.add(record);
            return;
        }
        try {
            listener.addRecord(record);
        } catch (DialectException e) {
            throw BaseFetchLoader.narrow(e);
        }
    }

    public void addRow() throws ParseException {
        endRow();
    }

    public void commitRecord() throws ParseException {
        endRow();
    }

    /** Ends a record identified by its key column and value. */
    public void addKeyedRow(String keyColumn, String keyValue) throws ParseException {
        endRow();
    }

    /** Stops handing on the records written from now on. */
    public void cancel() {
        cancelled = true;
    }

    /** The records written to this request (when it has no listener). */
    public List<AttributeRecord> getRows() {
        return rows;
    }

    // ---- sub-operations
    @Override
    public void execute(UpdateStrategy operation, AttributeRecord properties, QueryListener listener) throws ParseException {
        try {
            operation.persistSession(new LoadRequest(this, properties, listener));
        } catch (DialectException e) {
            throw BaseFetchLoader.narrow(e);
        }
    }

    @Override
    public void execute(UpdateStrategy operation, AttributeRecord properties) throws ParseException {
        final ExecuteRequest parent = this;
        execute(operation, properties, new QueryListener() {
            @Override
            public void addRecord(AttributeRecord record) throws DialectException {
                parent.current = (ServiceResponse) record;
                parent.endRow();
            }
        });
    }

    @Override
    public void execute(UpdateStrategy operation, AttributeRecord properties, final ResultHolder holder) throws ParseException {
        execute(operation, properties, new QueryListener() {
            @Override
            public void addRecord(AttributeRecord record) throws DialectException {
                String[] names = record.getNames();
                for (int i = 0; i < names.length; i++) {
                    String v = record.get(names[i]);
                    if (v != null) {
                        holder.values.put(names[i], v);
                    }
                }
                holder.items.add(new ResultItem(record));
            }
        });
    }

    @Override
    public AttributeRecord[] query(UpdateStrategy operation, AttributeRecord properties) throws ParseException {
        RecordCollector collector = new RecordCollector();
        execute(operation, properties, collector);
        List<AttributeRecord> list = collector.drain();
        return list.isEmpty() ? null : list.toArray(new AttributeRecord[list.size()]);
    }
}
