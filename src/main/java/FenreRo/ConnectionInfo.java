package FenreRo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A connection's properties (names are case-insensitive) and the file it was defined in.
 */
class ConnectionInfo {
    private final TreeMap<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private final String filePath;

    ConnectionInfo(String filePath) {
        this.filePath = filePath;
    }

    String getProperty(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }

    void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /** A new list of the property names. */
    List getPropertyNames() {
        return new ArrayList<String>(properties.keySet());
    }

    String getFilePath() {
        return filePath;
    }

    String getHashCodeString() {
        return String.valueOf(hashCode());
    }

    /** This connection object as text (class and identity). */
    String getConnectionObject() {
        return toString();
    }
}
