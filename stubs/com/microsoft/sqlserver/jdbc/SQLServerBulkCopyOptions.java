/*
 * Stand-in for com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions of Microsoft's SQL Server JDBC driver
 * (SQL Server cannot be had here). Only the members FenreRo.SqlServerBulkCopier calls.
 */
package com.microsoft.sqlserver.jdbc;

public class SQLServerBulkCopyOptions {
    private int bulkCopyTimeout = 60;
    private int batchSize;

    public SQLServerBulkCopyOptions() {
    }

    /** Seconds each write may take; 0 means no limit. */
    public void setBulkCopyTimeout(int timeout) {
        this.bulkCopyTimeout = timeout;
    }

    public int getBulkCopyTimeout() {
        return bulkCopyTimeout;
    }

    /** Rows sent per batch; 0 sends all rows in one batch. */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getBatchSize() {
        return batchSize;
    }
}
