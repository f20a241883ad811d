package FenreRo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A ColumnMapping described the way result tables are: its extra properties as a name/value list (the ordinal is not kept). */
class ColumnMetadata extends ColumnMapping {

    ColumnMetadata(int ordinal, String catalogName, String schemaName, String tableName, String baseColumnName,
            String columnName, String label, int dataType, int nullable, int columnSize, int precision, int scale,
            boolean readOnly, boolean autoIncrement, boolean currency, boolean caseSensitive, boolean searchable,
            boolean unique, boolean key, String description, String defaultValue, List<?> other) {
        super(catalogName, schemaName, tableName, label, dataType, columnName, null, columnSize, precision, scale,
            nullable != java.sql.ResultSetMetaData.columnNoNulls, readOnly, autoIncrement, caseSensitive, searchable,
            currency, unique, key, description, defaultValue, null, pairs(other));
        setProperty("BaseColumnName", baseColumnName);
    }

    private static Map<Object, Object> pairs(List<?> other) {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        if (other != null) {
            for (int i = 0; i + 1 < other.size(); i += 2) {
                map.put(other.get(i), other.get(i + 1));
            }
        }
        return map;
    }
}
