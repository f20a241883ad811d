package FenreRo;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/** Table DDL and transaction steps run over a destination database's JDBC connection. */
final class TableOperations
{
    private TableOperations()
    {
    }

    static void begin(JdbcDatabaseMetaData database, boolean transactional, boolean retainTable, JobLog log) throws SQLException
    {
        if (!transactional)
            return;
        database.getConnection().setAutoCommit(false);
    }

    static void commit(JdbcDatabaseMetaData database, boolean transactional, boolean retainTable, JobLog log) throws SQLException
    {
        if (!transactional)
            return;
        database.getConnection().commit();
    }

    /** Rolls back after the failure {@code cause}; a failing rollback is only logged, the cause is what the caller throws. */
    static void rollback(JdbcDatabaseMetaData database, boolean transactional, boolean retainTable, JobLog log, Exception cause)
    {
        if (!transactional)
            return;
        try
        {
            database.getConnection().rollback();
        }
        catch (SQLException ex)
        {
            if (log != null)
                log.log(1, LogContext.DATABASE, () -> StringUtil.format("Unable to roll back the transaction after: {0}. Error: {1}", StringUtil.getMessageText(cause), StringUtil.getMessageText(ex)));
        }
    }

    /** Puts back the auto-commit mode the connection had before {@link #begin}. */
    static void restoreState(JdbcDatabaseMetaData database, boolean autoCommit) throws SQLException
    {
        Connection connection = database.getConnection();
        if (connection.getAutoCommit() != autoCommit)
            connection.setAutoCommit(autoCommit);
    }

    static void dropTable(JdbcDatabaseMetaData database, EntityRef table) throws SQLException
    {
        execute(database, "DROP TABLE IF EXISTS " + qualify(database, table));
    }

    static void renameTable(JdbcDatabaseMetaData database, EntityRef from, EntityRef to) throws SQLException
    {
        execute(database, "ALTER TABLE " + qualify(database, from) + " RENAME TO " + quote(database.getConnection(), to.getName()));
    }

    private static void execute(JdbcDatabaseMetaData database, String sql) throws SQLException
    {
        try (Statement statement = database.getConnection().createStatement())
        {
            statement.execute(sql);
        }
    }

    private static String qualify(JdbcDatabaseMetaData database, EntityRef table) throws SQLException
    {
        String name = quote(database.getConnection(), table.getName());
        return StringUtil.isEmpty(table.getSchema()) ? name : quote(database.getConnection(), table.getSchema()) + "." + name;
    }

    /** The identifier quoted as the connection's database quotes it. */
    static String quote(Connection connection, String identifier) throws SQLException
    {
        String q = connection.getMetaData().getIdentifierQuoteString();
        if (q == null || q.trim().isEmpty())
            return identifier;
        return q + identifier.replace(q, q + q) + q;
    }
}
