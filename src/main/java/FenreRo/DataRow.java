package FenreRo;

/**
 * A record of named values (a name may hold several values).
 */
interface DataRow {
    /** The number of values the name holds. */
    int getCount(String name);

    /** The first value of the name, or null. */
    String getValue(String name);

    /** The first value of the name, or null. */
    String getString(String name);
}
