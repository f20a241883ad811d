package FenreRo;

/**
 * A column being described: by name, size and SQL type (type tables), or by the
 * text properties CRM metadata gives for it (CrmTableMetadataProvider).
 */
class ColumnDescriptor {

    String name;
    int size;
    int sqlType;

    String columnName;
    String internalName;
    String sourceColumnName;
    String displayName;
    String description;
    String dataTypeName;
    String dataSourceType;
    String columnSize;
    String precision;
    String scale;
    String format;
    String isKey;
    String readOnly;
    String dbGenerated;
    String nullable;
    String pseudoColumn;
    String customizable;
    String customAttribute;
    String insertable;
    String updateable;
    String requiredLevel;
    String referenceName;
    String referenceTo;
    String references;
    String values;
    String mappingAttribute;
    String dateTimeBehavior;
    String combineKeys;
    String combineTypes;
    boolean oneToMany;
    String baseKey;

    ColumnDescriptor() {
    }

    ColumnDescriptor(String name, int size, int sqlType) {
        this.name = name;
        this.size = size;
        this.sqlType = sqlType;
    }
}
