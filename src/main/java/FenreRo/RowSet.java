package FenreRo;

/** An operation run on a load request (see UpdateStrategy). */
interface RowSet extends UpdateStrategy {
    @Override
    default void persistSession(ExecuteRequest request) throws DialectException {
        persistSession((LoadRequest) request);
    }

    /** Operations that implement persistSession(ExecuteRequest) run that one. */
    default void persistSession(LoadRequest request) throws DialectException {
        persistSession((ExecuteRequest) request);
    }
}
