package FenreRo;

/**
 * Where errors are logged.
 */
interface ErrorLog {
    void error(String message, Exception exc);
}
