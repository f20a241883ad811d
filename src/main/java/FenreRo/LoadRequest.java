package FenreRo;

/** The request an operation is run on (see ExecuteRequest). */
class LoadRequest extends ExecuteRequest {
    LoadRequest(MetadataProvider connection) {
        super(connection);
    }

    LoadRequest(ExecuteRequest parent, AttributeRecord properties, QueryListener listener) {
        super(parent, properties, listener);
    }
}
