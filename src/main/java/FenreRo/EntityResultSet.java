package FenreRo;

import java.util.LinkedHashMap;

/** One entity record of a RetrieveMultiple answer (or, last, the paging state of the page). */
class EntityResultSet {
    String entityName;
    String moreRecords;
    String pagingCookie;
    final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
    final LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
    final LinkedHashMap<String, String> formattedValues = new LinkedHashMap<String, String>();
    final LinkedHashMap<String, String> aliasSources = new LinkedHashMap<String, String>();

    void addValue(String key, String value, String type) {
        values.put(key, value);
        types.put(key, type);
    }

    /** A value of a linked entity's attribute (entityName.attributeName). */
    void addAliasedValue(String key, String value, String type, String entityName, String attributeName) {
        addValue(key, value, type);
        aliasSources.put(key, entityName + "." + attributeName);
    }

    void addFormattedValue(String key, String text) {
        formattedValues.put(key, text);
    }
}
