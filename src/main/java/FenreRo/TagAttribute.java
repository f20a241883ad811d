package FenreRo;

/**
 * An attribute of a script tag: its name and its (unevaluated) text.
 */
class TagAttribute {
    private final String name;
    private final String value;

    TagAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    String getValue() {
        return value;
    }
}
