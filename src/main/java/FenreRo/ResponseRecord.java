package FenreRo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A record: an ordered list of named values. A name may hold several values (e.g. an item's
 * categories); the column index maps each name to the slot of its first value. Names are matched
 * ignoring case. Names starting with '_' are internal flags, seen only when asked for.
 */
class ResponseRecord implements DataRow {
    private Vector names = new Vector();
    private Vector values = new Vector();
    private HashMap columnIndex = new HashMap();
    private Hashtable namespaces = new Hashtable();
    private boolean header;

    /** The values, one slot per named value, in order. */
    Vector getValues() {
        return values;
    }

    /** Name -> slot of the name's first value. */
    HashMap getColumnIndex() {
        return columnIndex;
    }

    void setHeader(boolean header) {
        this.header = header;
    }

    /** The first value of the name as text, or null. */
    public String getValue(String name) {
        Vector v = getValues(name, true);
        return v == null || v.elementAt(0) == null ? null : v.elementAt(0).toString();
    }

    public String getString(String name) {
        return getValue(name);
    }

    /** The number of values the name holds. */
    public int getCount(String name) {
        Vector v = getValues(name, true);
        return v == null ? 0 : v.size();
    }

    String getField(String name) {
        return getValue(name);
    }

    /** The n-th value (from 1) of the name, or null. */
    String getValue(String name, int n) {
        Vector v = getValues(name, true);
        return v == null || n < 1 || n > v.size() ? null : (String) v.elementAt(n - 1);
    }

    String getFirst(String name, boolean includeInternal) {
        Vector v = getValues(name, includeInternal);
        return v == null ? null : (String) v.elementAt(0);
    }

    /** All values of the name, or null when the record has none. */
    Vector getValues(String name, boolean includeInternal) {
        if (!includeInternal && name.startsWith("_")) {
            return null;
        }
        Vector found = new Vector();
        for (int i = 0; i < names.size(); i++) {
            if (name.equalsIgnoreCase((String) names.elementAt(i))) {
                found.add(values.elementAt(i));
            }
        }
        return found.isEmpty() ? null : found;
    }

    /** The names in order of first use; a pattern "prefix*" keeps names starting so, null keeps all. */
    Vector listNames(String pattern, boolean includeInternal) {
        Vector list = new Vector();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            boolean matches = pattern == null
                    || (pattern.endsWith("*") ? name.regionMatches(true, 0, pattern, 0, pattern.length() - 1)
                            : name.equalsIgnoreCase(pattern));
            if (matches && (includeInternal || !name.startsWith("_")) && !containsIgnoreCase(list, name)) {
                list.add(name);
            }
        }
        return list;
    }

    void addValue(String name, Object value) {
        if (!columnIndex.containsKey(name)) {
            columnIndex.put(name, Integer.valueOf(values.size()));
        }
        names.add(name);
        values.add(value);
    }

    /** Replaces the name's values. */
    void put(String name, Vector newValues) {
        remove(name);
        for (int i = 0; i < newValues.size(); i++) {
            addValue(name, newValues.elementAt(i));
        }
    }

    /** Replaces the name's values by one value; "name#n" sets the n-th value (from 1), adding empty ones before it. */
    void put(String name, String value) {
        int hash = name.lastIndexOf('#');
        if (hash < 0) {
            remove(name);
            addValue(name, value);
            return;
        }
        String base = name.substring(0, hash);
        int n = Integer.parseInt(name.substring(hash + 1));
        int seen = 0;
        for (int i = 0; i < names.size(); i++) {
            if (base.equalsIgnoreCase((String) names.elementAt(i)) && ++seen == n) {
                values.set(i, value);
                return;
            }
        }
        for (; seen < n - 1; seen++) {
            addValue(base, null);
        }
        addValue(base, value);
    }

    private void remove(String name) {
        for (int i = names.size() - 1; i >= 0; i--) {
            if (name.equalsIgnoreCase((String) names.elementAt(i))) {
                names.remove(i);
                values.remove(i);
            }
        }
        columnIndex.clear();
        for (int i = 0; i < names.size(); i++) {
            columnIndex.putIfAbsent(names.elementAt(i), Integer.valueOf(i));
        }
    }

    /** Takes the other record's values: in place of this record's when replace, else after them. */
    void copyFrom(ResponseRecord other, boolean replace) {
        if (replace) {
            names = new Vector(other.names);
            values = new Vector(other.values);
            columnIndex = new HashMap(other.columnIndex);
            namespaces = new Hashtable(other.namespaces);
            return;
        }
        for (int i = 0; i < other.names.size(); i++) {
            addValue((String) other.names.elementAt(i), other.values.elementAt(i));
        }
        namespaces.putAll(other.namespaces);
    }

    void setNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
    }

    /** The namespace URI of the prefix, or null. */
    String getNamespace(String prefix) {
        return (String) namespaces.get(prefix);
    }

    private static boolean containsIgnoreCase(Vector list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (name.equalsIgnoreCase((String) list.elementAt(i))) {
                return true;
            }
        }
        return false;
    }
}
