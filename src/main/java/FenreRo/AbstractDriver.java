package FenreRo;

/** A driver with a dialect; getDialect is its name for getPrototype. */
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

    @Override
    public BaseSqlDialect getPrototype() {
        return getDialect();
    }
}
