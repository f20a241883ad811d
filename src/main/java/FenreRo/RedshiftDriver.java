/*
 * Supplies the Redshift JDBC driver class name and one shared dialect, and creates a new driver
 * object for each newInstance call.
 */
package FenreRo;

class RedshiftDriver extends AbstractDriver {
    /**
     * The field is static, so every driver instance returns this same dialect object.
     */
    private static final BaseSqlDialect dialect = new RedshiftColumnDefinitionBuilder();

    public RedshiftDriver() {
        super.setDriverClassName("cdata.jdbc.redshift.RedshiftDriver");
    }

    @Override
    public String getDriverClassName() {
        return "cdata.jdbc.redshift.RedshiftDriver";
    }

    @Override
    public ConnectionProvider newInstance() {
        return new RedshiftDriver();
    }

    @Override
    public BaseSqlDialect getDialect() {
        return dialect;
    }
}
