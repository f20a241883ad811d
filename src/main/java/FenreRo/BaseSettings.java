package FenreRo;

/** Settings of a component: a log level and named properties read and set through the property hook. */
abstract class BaseSettings {
    static final byte[] EMPTY_BYTES = new byte[0];

    /** The component context is the component's; the base keeps none of it. */
    BaseSettings(Object componentContext) {
    }

    public abstract int getLogLevel();

    public abstract void setLogLevel(int level);

    public String getProperty(String name) {
        return getOrSetProperty(new PropertyRequest(name, -1));
    }

    public void setProperty(String name, String value) {
        getOrSetProperty(new PropertyRequest(name, value));
    }

    /** The property hook: answers a read, applies a write; unknown names fail. */
    protected String getOrSetProperty(PropertyRequest propertyRequest) throws DataWindowException {
        throw propertyRequest.unknown();
    }
}
