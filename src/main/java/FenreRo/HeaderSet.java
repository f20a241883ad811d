package FenreRo;

/**
 * The headers of a request or a response.
 */
class HeaderSet {
}
