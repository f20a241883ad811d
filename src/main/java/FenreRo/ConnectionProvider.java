package FenreRo;

/** Describes a JDBC driver a target database is reached with: its class name and SQL dialect. */
abstract class ConnectionProvider {

    public abstract String getDriverClassName();

    public abstract ConnectionProvider newInstance();

    public BaseSqlDialect getPrototype() {
        return null;
    }

    public SqlDialectOptions getDialectOptions() {
        return getPrototype() == null ? null : getPrototype().getOptions();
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
