package FenreRo;

/**
 * Receives what an XML handler reads from a service answer. The one callback is spelled
 * handleResponse by some receivers and writeResult by others; either may be implemented.
 */
interface XmlContext {
    default void handleResponse(Object data) throws DialectException {
        writeResult(data);
    }

    default void writeResult(Object data) throws DialectException {
    }
}
