package FenreRo;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.SQLException;

/** A JDBC connection to a target database, with what the load steps ask of it. */
class JdbcDatabaseMetaData {

    private final Connection connection;

    JdbcDatabaseMetaData(Connection connection) {
        this.connection = connection;
    }

    Connection getConnection() {
        return connection;
    }

    boolean isAutoCommit() throws SQLException {
        return connection.getAutoCommit();
    }

    String getProductName() throws SQLException {
        return connection.getMetaData().getDatabaseProductName();
    }

    /** The JDBC name of a java.sql.Types code, e.g. VARCHAR; "OTHER" for an unknown code. */
    static String typeName(int sqlType) {
        try {
            return JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            return JDBCType.OTHER.getName();
        }
    }
}
