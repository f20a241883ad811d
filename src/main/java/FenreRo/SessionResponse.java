package FenreRo;

import java.util.HashMap;

/** Keeps the session values (by name) of the records a session operation writes. */
class SessionResponse implements QueryListener {
    public HashMap<String, String> properties = new HashMap<String, String>();

    @Override
    public void addRecord(AttributeRecord record) throws DialectException {
        String[] names = record.getNames();
        for (int i = 0; i < names.length; i++) {
            properties.put(names[i], record.get(names[i]));
        }
    }
}
