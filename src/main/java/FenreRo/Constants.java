package FenreRo;

/**
 * Shared constant values.
 */
class Constants {

    static final byte[] EMPTY_BYTES = new byte[0];
    static final String TABLE_NAME = "tablename";
    static final String TARGET_ENTITIES = "referenceTo";
}
