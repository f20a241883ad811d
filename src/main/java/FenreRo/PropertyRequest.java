package FenreRo;

/** One read or write of a named property, handed to a component's property hook. */
class PropertyRequest {
    private final String name;
    private final int index;
    private final String value;
    private final boolean write;

    /** A read of the property (index -1 when the property has none). */
    PropertyRequest(String name, int index) {
        this(name, index, null, false);
    }

    /** A write of the value to the property. */
    PropertyRequest(String name, String value) {
        this(name, -1, value, true);
    }

    private PropertyRequest(String name, int index, String value, boolean write) {
        this.name = name;
        this.index = index;
        this.value = value;
        this.write = write;
    }

    boolean isNamed(String propertyName) {
        return name.equalsIgnoreCase(propertyName);
    }

    boolean isRead() {
        return !write;
    }

    boolean isGet() {
        return !write;
    }

    int getIndex() {
        return index;
    }

    String getValue() {
        return value;
    }

    String getText() {
        return value;
    }

    String getString() {
        return value;
    }

    boolean getBoolean() {
        return StringUtils.toBoolean(value, false);
    }

    boolean getBooleanValue() {
        return getBoolean();
    }

    int getInt() {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new DataWindowException(0, "Invalid value for " + name + ": " + value);
        }
    }

    /** The error for a property no hook knows. */
    DataWindowException unknown() {
        return new DataWindowException(0, "Unknown property: " + name);
    }
}
