package FenreRo;

/** A driver with a dialect; createInstance and getDialect are its names for newInstance and getPrototype. */
abstract class AbstractDriver extends ConnectionProvider {
    private String driverClassName;

    protected void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    @Override
    public String getDriverClassName() {
        return driverClassName;
    }

    public abstract ConnectionProvider createInstance();

    public abstract BaseSqlDialect getDialect();

    @Override
    public ConnectionProvider newInstance() {
        return createInstance();
    }

    @Override
    public BaseSqlDialect getPrototype() {
        return getDialect();
    }
}
