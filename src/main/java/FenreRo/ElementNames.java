package FenreRo;

/**
 * The names a script element may be written under; the first is its usual name.
 */
class ElementNames {
    private final String[] names;

    ElementNames(String... names) {
        this.names = names;
    }

    /** The name, among these, that the tag is written under (the first name if none). */
    String resolve(Tag tag) {
        for (String n : names) {
            if (n.equalsIgnoreCase(tag.name)) {
                return n;
            }
        }
        return names[0];
    }
}
