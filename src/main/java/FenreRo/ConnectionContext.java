package FenreRo;

import java.sql.Connection;
import java.sql.SQLException;

/** The JDBC connection of a destination database, with its log. */
class ConnectionContext
{
    final Connection connection;
    private final JobLog jobLog;

    ConnectionContext(Connection connection, JobLog jobLog)
    {
        this.connection = connection;
        this.jobLog = jobLog;
    }

    /** The table's name as the destination's SQL writes it: each part quoted, schema first. */
    public String resolveTableName(TableName table) throws SQLException
    {
        String name = TableOperations.quote(connection, table.getName());
        return StringUtil.isEmpty(table.getSchema()) ? name : TableOperations.quote(connection, table.getSchema()) + "." + name;
    }

    public void log(int level, String pattern, Object... args)
    {
        if (jobLog != null)
            jobLog.log(level, LogContext.DATABASE, () -> StringUtil.format(pattern, args));
    }
}
