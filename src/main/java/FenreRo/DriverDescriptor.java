package FenreRo;

/** A driver known by its class name only; create is its name for newInstance. */
abstract class DriverDescriptor extends ConnectionProvider {

    public abstract ConnectionProvider create();

    @Override
    public ConnectionProvider newInstance() {
        return create();
    }
}
