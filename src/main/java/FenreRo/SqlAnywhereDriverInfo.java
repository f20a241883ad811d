/*
 * Describes one JDBC driver to the connection layer: its driver class name, one shared dialect
 * instance, dialect options taken from that dialect's class, and flags marking it as not legacy,
 * not embedded and not the default.
 */
package FenreRo;

class SqlAnywhereDriverInfo extends ConnectionProvider {
    /**
     * A single dialect object is shared by every instance of this provider.
     */
    private static final BaseSqlDialect prototype = new SqlAnywhereAlterBuilder();
    public static final SqlDialectOptions dialectOptions;

    @Override
    public String getDriverClassName() {
        return "sap.jdbc4.sqlanywhere.IDriver";
    }

    @Override
    public BaseSqlDialect getDialect() {
        return prototype;
    }

    @Override
    public SqlDialectOptions getDialectOptions() {
        return dialectOptions;
    }

    @Override
    public boolean isLegacy() {
        return false;
    }

    @Override
    public boolean isEmbedded() {
        return false;
    }

    @Override
    public boolean isDefaultDriver() {
        return false;
    }

    @Override
    public ConnectionProvider newInstance() {
        // Each new provider still returns the same shared dialect and options.
        return new SqlAnywhereDriverInfo();
    }

    static {
        dialectOptions = SqlAnywhereAlterBuilder.identifierQuote;
    }
}
