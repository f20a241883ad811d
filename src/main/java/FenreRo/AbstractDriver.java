package FenreRo;

/** A driver with a dialect. */
abstract class AbstractDriver extends ConnectionProvider {
    private String driverClassName;

    protected void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    @Override
    public String getDriverClassName() {
        return driverClassName;
    }

    public abstract BaseSqlDialect getDialect();
}
