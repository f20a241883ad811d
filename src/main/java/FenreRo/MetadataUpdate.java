package FenreRo;

/** The entity metadata with a property replaced (value), or why it can't be (error). */
class MetadataUpdate {
    String value;
    String error;
}
