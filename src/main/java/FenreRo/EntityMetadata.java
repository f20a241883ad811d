package FenreRo;

import java.util.Vector;

/** The columns of an entity (or of a view), each a ColumnMapping with its metadata properties. */
class EntityMetadata {
    private final Vector<ColumnMapping> rows = new Vector<ColumnMapping>();
    final EntityMetaInfo info;

    EntityMetadata() {
        this(null);
    }

    EntityMetadata(EntityMetaInfo info) {
        this.info = info;
        if (info != null && info.columns != null) {
            rows.addAll(info.columns.rows);
        }
    }

    int size() {
        return rows.size();
    }

    Object getRow(int i) {
        return rows.get(i);
    }

    void addRow(Object row) {
        rows.add((ColumnMapping) row);
    }

    String getValue(int i, String name) {
        return rows.get(i).getProperty(name);
    }

    int getAttributeCount() {
        return rows.size();
    }

    int getColumnCount() {
        return rows.size();
    }

    ColumnMapping getAttribute(int i) {
        return rows.get(i);
    }

    AttributeMetadata getColumn(int i) {
        return (AttributeMetadata) rows.get(i);
    }

    Object getColumnAt(int i) {
        return rows.get(i);
    }

    /** The column of that name (as getAttribute), or null. */
    AttributeMetadata findColumn(String name) {
        return (AttributeMetadata) getAttribute(name);
    }

    /** A property of the column of that name, or null. */
    String getColumnAttribute(String name, String property) {
        return getAttributeValueByName(name, property);
    }

    /**
     * The column of that name (column name, internal or source column name), or null. The parts of a reference
     * as its records carry them (column_id, column_name, column_logicalname) are the reference column.
     */
    AttributeMetadata getAttribute(String name) {
        for (ColumnMapping c : rows) {
            if (StringUtils.equalsIgnoreCase(c.getName(), name)
                    || StringUtils.equalsIgnoreCase(c.getProperty("internalcolumnname"), name)
                    || StringUtils.equalsIgnoreCase(c.getProperty("sourcecolumnname"), name)) {
                return (AttributeMetadata) c;
            }
        }
        int part = name == null ? -1 : name.lastIndexOf('_');
        if (part > 0 && name.substring(part + 1).matches("(?i)id|name|logicalname")) {
            AttributeMetadata reference = getAttribute(name.substring(0, part));
            if (reference != null && !StringUtils.isEmpty(reference.getProperty(Constants.TARGET_ENTITIES))) {
                return reference;
            }
        }
        return null;
    }

    boolean hasAttribute(String name) {
        return getAttribute(name) != null;
    }

    boolean isReadOnly(String name) {
        return StringUtils.toBoolean(getAttributeProperty(name, "IsReadOnly"), false);
    }

    /** True for the columns an UPDATE ... SELECT may give along with any other: the key and pseudo columns. */
    boolean supportsBulkUpdate(String name) {
        AttributeMetadata a = getAttribute(name);
        return a != null && (a.isPrimaryKey() || StringUtils.toBoolean(a.getProperty("IsPseudoColumn"), false));
    }

    ColumnMapping getAttributeByName(String name) {
        return getAttribute(name);
    }

    String getAttributeValue(int i, String property) {
        return getValue(i, property);
    }

    String getAttributeValueByName(String name, String property) {
        ColumnMapping c = getAttribute(name);
        return c == null ? null : c.getProperty(property);
    }

    String getAttributeProperty(String name, String property) {
        return getAttributeValueByName(name, property);
    }

    boolean hasColumn(String name) {
        return getAttribute(name) != null;
    }

    String getColumnProperty(String name, String property) {
        return getAttributeValueByName(name, property);
    }

    /** True unless the column is a pseudo column. */
    boolean isIncluded(int i) {
        return !StringUtils.toBoolean(getValue(i, "IsPseudoColumn"), false);
    }
}
