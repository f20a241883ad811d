package FenreRo;

/**
 * A component whose named properties are read and set through its property hook
 * ({@link #accessProperty}) and which is loaded from text.
 */
abstract class PropertyContainer {
    private final TextBuffer input = new TextBuffer();

    /** The owner and options are those of the component; the base keeps neither. */
    PropertyContainer(Object source, Object translator) {
    }

    /** Loads the component from text. */
    public void load(String text) {
        input.setValue(text);
        loadFromBuffer(input);
    }

    protected abstract void loadFromBuffer(TextBuffer buffer);

    /** Clears the loaded text. */
    public void reset() {
        input.clear();
    }

    public String getProperty(String name) {
        return accessProperty(new PropertyRequest(name, -1));
    }

    public String getProperty(String name, int index) {
        return accessProperty(new PropertyRequest(name, index));
    }

    public void setProperty(String name, String value) {
        accessProperty(new PropertyRequest(name, value));
    }

    /** The property hook: answers a read, applies a write; unknown names fail. */
    protected String accessProperty(PropertyRequest request) throws DataWindowException {
        throw request.unknown();
    }

    /** Compares two texts ignoring case. */
    static int compareText(String a, String b) {
        return a.compareToIgnoreCase(b);
    }
}
