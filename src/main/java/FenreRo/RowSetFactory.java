package FenreRo;

/** The operation that sends an UpdateRequest. */
class RowSetFactory {
    static UpdateStrategy getDefault() {
        return new UpdateRequestHandler();
    }
}
