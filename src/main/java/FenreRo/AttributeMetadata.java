package FenreRo;

import java.util.Map;

/** A column of a CRM entity (a ColumnMapping made from a row of the table's column metadata). */
class AttributeMetadata extends ColumnMapping {

    /** From a column metadata row (ColumnName, DataTypeName, ColumnSize, IsKey...) of the table. */
    AttributeMetadata(String catalog, String schema, String table, Map<String, String> row) {
        super(catalog, schema, table, row.get("ColumnName"), TypeMapper.toTypeCode(row.get("DataTypeName")),
                row.get("ColumnName"), row.get("DataTypeName"), StringUtils.toInt(row.get("ColumnSize"), 0),
                StringUtils.toInt(row.get("NumericPrecision"), 0), StringUtils.toInt(row.get("NumericScale"), 0),
                StringUtils.toBoolean(row.get("IsNullable"), true), StringUtils.toBoolean(row.get("IsReadOnly"), false),
                false, false, true, false, StringUtils.toBoolean(row.get("IsKey"), false),
                StringUtils.toBoolean(row.get("IsKey"), false), row.get("Description"), null, null, row);
    }

    AttributeMetadata(String catalogName, String schemaName, String tableName, String label,
            int dataType, String columnName, String typeName, int columnSize, int precision, int scale,
            boolean nullable, boolean readOnly, boolean autoIncrement, boolean caseSensitive,
            boolean searchable, boolean currency, boolean unique, boolean key,
            String description, String defaultValue, String format, Map<?, ?> other) {
        super(catalogName, schemaName, tableName, label, dataType, columnName, typeName, columnSize, precision, scale, nullable,
                readOnly, autoIncrement, caseSensitive, searchable, currency, unique, key, description, defaultValue, format, other);
    }

    boolean isPrimaryId() {
        return isKey();
    }

    boolean isPrimaryKey() {
        return isKey();
    }
}
