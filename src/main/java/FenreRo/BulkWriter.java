package FenreRo;

import java.sql.ResultSet;

/** Writes the rows of a result set into a destination table in bulk. */
interface BulkWriter
{
    void setTableName(TableName tableName) throws Exception;

    String getTableName() throws Exception;

    void setColumnMappings(ColumnMapping[] columnMappings);

    ColumnMapping[] getColumnMappings();

    void writeToServer(ResultSet resultSet) throws Exception;
}
