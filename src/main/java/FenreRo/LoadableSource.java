package FenreRo;

/** A listener whose callback for each record an operation writes is spelled collectResult. */
interface LoadableSource extends QueryListener {
    @Override
    default void addRecord(AttributeRecord record) throws DialectException {
        collectResult((PropertyBag) record);
    }

    void collectResult(PropertyBag data) throws ParseException;
}
