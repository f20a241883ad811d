package FenreRo;

/** Receives each record an operation writes. */
interface QueryListener {
    void addRecord(AttributeRecord record) throws DialectException;
}
