package FenreRo;

/** Runs a sub-operation of a request with the given properties. */
interface BulkExecutor {
    /** Runs the operation, handing each record it writes to the listener. */
    void execute(UpdateStrategy operation, AttributeRecord properties, QueryListener listener) throws ParseException;

    /** Runs the operation; the values of the records it writes go into the holder. */
    void execute(UpdateStrategy operation, AttributeRecord properties, ResultHolder holder) throws ParseException;

    /** Runs the operation; the records it writes become this request's output. */
    void execute(UpdateStrategy operation, AttributeRecord properties) throws ParseException;

    /** Runs the operation and returns the records it writes (null if none). */
    AttributeRecord[] query(UpdateStrategy operation, AttributeRecord properties) throws ParseException;
}
