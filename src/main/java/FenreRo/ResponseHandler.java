package FenreRo;

/**
 * Receives a response.
 */
interface ResponseHandler {
}
