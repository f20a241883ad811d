package FenreRo;

/** The kind of a CRM command: a fetch (SELECT) or an update. */
enum CommandType {
    FETCH,
    UPDATE
}
