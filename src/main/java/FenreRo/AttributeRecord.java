package FenreRo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A record of named values: a map of column names to positions and the values at those
 * positions. Names are matched ignoring case.
 */
class AttributeRecord {
    protected HashMap columns = new HashMap();
    protected Vector values = new Vector();

    private int indexOf(String name) {
        Object index = columns.get(name);
        if (index == null && name != null) {
            for (Iterator it = columns.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (name.equalsIgnoreCase(String.valueOf(e.getKey()))) {
                    index = e.getValue();
                    break;
                }
            }
        }
        return index == null ? -1 : ((Integer) index).intValue();
    }

    /** The value of the name as text, or null. */
    public String get(String name) {
        int i = indexOf(name);
        Object v = i < 0 || i >= values.size() ? null : values.get(i);
        return v == null ? null : v.toString();
    }

    public String getValue(String name) {
        return get(name);
    }

    public String getProperty(String name) {
        return get(name);
    }

    public void set(String name, Object value) {
        int i = indexOf(name);
        if (i < 0) {
            columns.put(name, Integer.valueOf(values.size()));
            values.add(value);
        } else {
            if (i >= values.size()) {
                values.setSize(i + 1);
            }
            values.set(i, value);
        }
    }

    public void put(String name, Object value) {
        set(name, value);
    }

    public void setValue(String name, Object value) {
        set(name, value);
    }

    /** Sets each value of the other record. */
    public void putAll(AttributeRecord other) {
        String[] names = other.getNames();
        for (int i = 0; i < names.length; i++) {
            set(names[i], other.get(names[i]));
        }
    }

    public void setProperty(String name, Object value) {
        set(name, value);
    }

    /** Sets the value of the name for the index-th item of a batch ("name#index"). */
    public void setValue(String name, Object value, int index) {
        set(name + DynamicsCrmConnector.hashDelimiter + index, value);
    }

    /** The value of the name for the index-th item of a batch. */
    public String getRowValue(String name, int index) {
        return get(name + DynamicsCrmConnector.hashDelimiter + index);
    }

    /** The number of batch items that have a value of the name (indexes 0, 1, ...). */
    public int getRowCount(String name) {
        int n = 0;
        while (get(name + DynamicsCrmConnector.hashDelimiter + n) != null) {
            n++;
        }
        return n;
    }

    /** The names, in position order. */
    public String[] getNames() {
        String[] names = new String[values.size()];
        for (Iterator it = columns.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            int i = ((Integer) e.getValue()).intValue();
            if (i < names.length) {
                names[i] = String.valueOf(e.getKey());
            }
        }
        return names;
    }

    /** Nothing here reads the flag a caller marks its record with. */
    public void setFlag(boolean value) {
    }

    public void setHeaderRow(boolean value) {
    }

    public void setColumns(HashMap fields) {
        columns = fields;
    }

    public void setColumnMap(HashMap fields) {
        columns = fields;
    }

    public void setValues(Vector v) {
        values = v;
    }

    public void setColumnValues(Vector v) {
        values = v;
    }

    public Vector getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        String[] names = getNames();
        for (int i = 0; i < names.length; i++) {
            sb.append(i > 0 ? ", " : "").append(names[i]).append('=').append(values.get(i));
        }
        return sb.append('}').toString();
    }
}
