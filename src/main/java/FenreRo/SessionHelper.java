package FenreRo;

import java.util.List;

/** Copies the values a connection keeps for its session (_persist_*) into a request's properties. */
class SessionHelper {
    static final int DEFAULT_OPTIONS = 0;

    static void apply(MetadataProvider connection, AttributeRecord properties, int options) {
        applyWithOverrides(connection, properties, null, null, options);
    }

    /** As apply, the given name and value (if any) set last. */
    static void applyWithOverrides(MetadataProvider connection, AttributeRecord properties, String name, String value, int options) {
        List names = connection.getPropertyNames();
        for (int i = 0; i < names.size(); i++) {
            String n = (String) names.get(i);
            if (n.toLowerCase().startsWith("_persist_")) {
                properties.set(n, connection.getProperty(n));
            }
        }
        if (name != null) {
            properties.set(name, value);
        }
    }
}
