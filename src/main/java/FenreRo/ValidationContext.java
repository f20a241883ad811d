package FenreRo;

import java.util.Hashtable;

/**
 * The records a script run sees (by item name, and the current one), and the hooks
 * a validation calls as it starts, fails and ends (they do nothing here).
 */
class ValidationContext {
    private final Hashtable<String, DataRow> records = new Hashtable<String, DataRow>();

    void setRecord(String name, DataRow row) {
        records.put(name.toLowerCase(), row);
    }

    DataRow getRecord(String name) {
        return records.get(name.toLowerCase());
    }

    DataRow getCurrentRecord() {
        return null; // nothing makes a record current here
    }

    void enterScope(String name) {
    }

    void onStart(Validatable v) {
    }

    void onError(Validatable v, ParseException x) {
    }

    void onEnd(Validatable v) {
    }
}
