/*
 * Declares setters for a status code, detail and message, each keyed by a context key.
 */
package FenreRo;

public interface StatusWriter {

    void setStatusCode(int value, String contextKey);

    void setStatusDetail(String value, String contextKey, int severity);

    void setStatusMessage(String value, String contextKey);
}
