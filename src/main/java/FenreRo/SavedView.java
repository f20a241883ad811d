package FenreRo;

import java.util.List;
import java.util.TreeMap;

/** A table or view definition: name, type ("VIEW"...), description and its other:* properties. */
class SavedView {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final String description;
    private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /** The filters are name, value pairs of properties. */
    SavedView(String catalog, String schema, String name, String type, String label, String description,
            boolean system, List filters) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.description = description;
        if (filters != null) {
            for (int i = 0; i + 1 < filters.size(); i += 2) {
                setProperty(String.valueOf(filters.get(i)), filters.get(i + 1) == null ? null : String.valueOf(filters.get(i + 1)));
            }
        }
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    String getDescription() {
        return description;
    }

    void setProperty(String name, String value) {
        properties.put(name, value);
    }

    String getProperty(String name) {
        return properties.get(name);
    }

    /** The other:* property of the name. */
    String getAttribute(String name) {
        return properties.get("other:" + name);
    }
}
