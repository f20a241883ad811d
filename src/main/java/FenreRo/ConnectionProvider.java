package FenreRo;

/** Describes a JDBC driver a target database is reached with: its class name and SQL dialect. */
abstract class ConnectionProvider {

    public abstract String getDriverClassName();

    public abstract ConnectionProvider newInstance();

    public BaseSqlDialect getDialect() {
        return null;
    }

    public SqlDialectOptions getDialectOptions() {
        return getDialect() == null ? null : getDialect().getOptions();
    }

    public boolean isLegacy() {
        return false;
    }

    public boolean isEmbedded() {
        return false;
    }

    public boolean isDefaultDriver() {
        return false;
    }
}
