package FenreRo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column of a result or of an entity: its JDBC description plus the extra text
 * properties the metadata gives it (SourceColumnName, DataSourceDataType, Values...).
 * The CRM column metadata (AttributeMetadata) is this same thing.
 */
class ColumnMapping {

    private String catalogName = "";
    private String schemaName = "";
    private String tableName = "";
    private String label;
    private int dataType;
    private String columnName;
    private String typeName;
    private int columnSize;
    private int precision;
    private int scale;
    private boolean nullable = true;
    private boolean readOnly;
    private boolean autoIncrement;
    private boolean caseSensitive;
    private boolean searchable = true;
    private boolean currency;
    private boolean unique;
    private boolean key;
    private String description;
    private String defaultValue;
    private String format;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    ColumnMapping(String name, int dataType, int columnSize) {
        this.columnName = name;
        this.label = name;
        this.dataType = dataType;
        this.columnSize = columnSize;
    }

    ColumnMapping(String catalogName, String schemaName, String tableName, String label,
            int dataType, String columnName, String typeName, int columnSize, int precision, int scale,
            boolean nullable, boolean readOnly, boolean autoIncrement, boolean caseSensitive,
            boolean searchable, boolean currency, boolean unique, boolean key,
            String description, String defaultValue, String format, Map<?, ?> other) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.label = label;
        this.dataType = dataType;
        this.columnName = columnName;
        this.typeName = typeName;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.autoIncrement = autoIncrement;
        this.caseSensitive = caseSensitive;
        this.searchable = searchable;
        this.currency = currency;
        this.unique = unique;
        this.key = key;
        this.description = description;
        this.defaultValue = defaultValue;
        this.format = format;
        if (other != null) {
            for (Map.Entry<?, ?> e : other.entrySet()) {
                setProperty(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
    }

    void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * An extra property by name, ignoring case and an "other:" prefix on the stored name;
     * null when there is none.
     */
    String getProperty(String name) {
        if (properties.containsKey(name)) {
            return properties.get(name);
        }
        for (Map.Entry<String, String> e : properties.entrySet()) {
            String k = e.getKey();
            if (k.regionMatches(true, 0, "other:", 0, 6) && !name.regionMatches(true, 0, "other:", 0, 6)) {
                k = k.substring(6);
            }
            if (k.equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    String getValue(String name) {
        return getProperty(name);
    }

    String getExtra(String name) {
        return getProperty(name);
    }

    String[] getPropertyNames() {
        return properties.keySet().toArray(new String[0]);
    }

    String getName() {
        return columnName;
    }

    String getColumnName() {
        return columnName;
    }

    /** The CRM logical name: the column name in lower case. */
    String getLogicalName() {
        return columnName == null ? null : columnName.toLowerCase();
    }

    /** True for a column that refers to records of another entity. */
    boolean isReference() {
        String type = getProperty("datasourcedatatype");
        return !StringUtils.isEmpty(getProperty("referenceTo"))
            || StringUtils.equalsIgnoreCase(type, "lookup")
            || StringUtils.equalsIgnoreCase(type, "owner")
            || StringUtils.equalsIgnoreCase(type, "customer");
    }

    boolean isOwnedByDB() {
        return StringUtils.toBoolean(getProperty("IsOwnedByDB"), false);
    }

    boolean isDBGenerated() {
        return StringUtils.toBoolean(getProperty("IsDBGenerated"), false);
    }

    String getCatalogName() {
        return catalogName;
    }

    String getSchemaName() {
        return schemaName;
    }

    String getTableName() {
        return tableName;
    }

    String getEntityName() {
        return tableName;
    }

    String getLabel() {
        return label;
    }

    int getDataType() {
        return dataType;
    }

    String getTypeName() {
        return typeName;
    }

    int getColumnSize() {
        return columnSize;
    }

    int getPrecision() {
        return precision;
    }

    int getScale() {
        return scale;
    }

    boolean isNullable() {
        return nullable;
    }

    boolean isReadOnly() {
        return readOnly;
    }

    boolean isAutoIncrement() {
        return autoIncrement;
    }

    boolean isCaseSensitive() {
        return caseSensitive;
    }

    boolean isSearchable() {
        return searchable;
    }

    boolean isCurrency() {
        return currency;
    }

    boolean isUnique() {
        return unique;
    }

    boolean isKey() {
        return key;
    }

    String getDescription() {
        return description;
    }

    String getDefaultValue() {
        return defaultValue;
    }

    String getFormat() {
        return format;
    }
}
