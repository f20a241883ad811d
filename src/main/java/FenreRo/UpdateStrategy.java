package FenreRo;

/**
 * An operation a request runs (loaded by ComponentLoader as kind 1, passed to ExecuteRequest.execute):
 * persistSession runs it on the request; getServerVersion is its version text ("" or null if none).
 */
interface UpdateStrategy {
    String getServerVersion();

    void persistSession(ExecuteRequest request) throws DialectException;
}
