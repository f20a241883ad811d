package FenreRo;

/**
 * A named entry with its value and the session it belongs to.
 */
class EntryBase {

    final String name;
    final Object value;
    final DialectSession session;

    EntryBase(String name, Object value, DialectSession session) {
        this.name = name;
        this.value = value;
        this.session = session;
    }
}
