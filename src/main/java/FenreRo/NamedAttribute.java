package FenreRo;

/** A node naming an attribute (column) of an entity. */
interface NamedAttribute {
    String getName();
}
