/*
 * Stand-in for com.microsoft.sqlserver.jdbc.SQLServerBulkCopy of Microsoft's SQL Server JDBC driver
 * (SQL Server cannot be had here). Only the members FenreRo.SqlServerBulkCopier calls; instead of SQL Server's
 * bulk-load protocol it writes the rows with batched INSERT statements through the JDBC connection it is given.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLServerBulkCopy implements AutoCloseable {
    private final Connection connection;
    private final List<String[]> mappings = new ArrayList<>();
    private String destinationTableName;
    private SQLServerBulkCopyOptions options = new SQLServerBulkCopyOptions();

    public SQLServerBulkCopy(Connection connection) {
        this.connection = connection;
    }

    public void setDestinationTableName(String tableName) {
        this.destinationTableName = tableName;
    }

    public void setBulkCopyOptions(SQLServerBulkCopyOptions options) {
        this.options = options;
    }

    public void addColumnMapping(String sourceColumn, String destinationColumn) {
        mappings.add(new String[] { sourceColumn, destinationColumn });
    }

    /** Copies the remaining rows of the result set; without mappings the columns go over by position. */
    public void writeToServer(ResultSet rows) throws SQLException {
        if (destinationTableName == null)
            throw new SQLException("The destination table name has not been set.");
        int count = mappings.isEmpty() ? rows.getMetaData().getColumnCount() : mappings.size();
        int[] sources = new int[count];
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        String q = connection.getMetaData().getIdentifierQuoteString();
        q = q == null || q.trim().isEmpty() ? "" : q;
        for (int i = 0; i < count; i++) {
            sources[i] = mappings.isEmpty() ? i + 1 : rows.findColumn(mappings.get(i)[0]);
            if (!mappings.isEmpty())
                columns.append(i > 0 ? "," : "").append(q).append(mappings.get(i)[1]).append(q);
            marks.append(i > 0 ? ",?" : "?");
        }
        String sql = "INSERT INTO " + destinationTableName + (mappings.isEmpty() ? "" : " (" + columns + ")")
                + " VALUES (" + marks + ")";
        try (PreparedStatement insert = connection.prepareStatement(sql)) {
            insert.setQueryTimeout(options.getBulkCopyTimeout());
            int pending = 0;
            while (rows.next()) {
                for (int i = 0; i < count; i++)
                    insert.setObject(i + 1, rows.getObject(sources[i]));
                insert.addBatch();
                if (++pending == options.getBatchSize()) {
                    insert.executeBatch();
                    pending = 0;
                }
            }
            if (pending > 0)
                insert.executeBatch();
        }
    }

    public void close() {
    }
}
