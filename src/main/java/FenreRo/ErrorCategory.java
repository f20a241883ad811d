package FenreRo;

/**
 * What an error is about.
 */
enum ErrorCategory {
    GENERAL, METADATA
}
