package FenreRo;

/**
 * Receives each record an operation writes. The one callback is spelled addRecord, onRecord,
 * collectResponse, setState or initialize by its listeners; each spelling falls through to the next.
 */
interface QueryListener {
    default void addRecord(AttributeRecord record) throws DialectException {
        onRecord(record);
    }

    default void onRecord(AttributeRecord record) throws DialectException {
        collectResponse(record);
    }

    default void collectResponse(AttributeRecord record) throws DialectException {
        setState(record);
    }

    default void setState(AttributeRecord record) throws DialectException {
        initialize(record);
    }

    default void initialize(AttributeRecord record) throws DialectException {
    }
}
