package FenreRo;

import java.util.TreeMap;

/** The tables and views of a connection that a lookup found, by name (ignoring case). */
class ViewCatalog {
    private final TreeMap<String, SavedView> views = new TreeMap<String, SavedView>(String.CASE_INSENSITIVE_ORDER);

    void add(SavedView view) {
        views.put(view.getName(), view);
    }

    boolean containsView(String name) {
        return name != null && views.containsKey(name);
    }

    SavedView getView(String name) {
        return views.get(name);
    }
}
