package FenreRo;

/** Receives what an XML handler reads from a service answer. */
interface XmlContext {
    default void handleResponse(Object data) throws DialectException {
    }
}
