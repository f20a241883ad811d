package FenreRo;

/** One attribute of an UpdateRequest: its name, type and value (text, or a list of entries). */
class AttributeEntry {
    private final String name;
    private final String type;
    private final Object value;

    AttributeEntry(String name, String type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    Object getValue() {
        return value;
    }
}
