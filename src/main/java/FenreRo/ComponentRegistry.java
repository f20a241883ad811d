package FenreRo;

import java.util.Hashtable;

/**
 * Components by name and kind (1 operations and functions, 2 formatters, 3 item formatters,
 * 4 feed formatters, 5 compiled scripts), each naming the class that implements it.
 */
class ComponentRegistry {
    private final Hashtable<String, ComponentEntry> entries = new Hashtable<String, ComponentEntry>();

    void register(String name, int kind, String className) {
        entries.put(kind + ":" + name, new ComponentEntry(className));
    }

    ComponentEntry lookup(String name, int kind) {
        return entries.get(kind + ":" + name);
    }
}
