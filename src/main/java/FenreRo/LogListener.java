/*
 * Callback contract receiving leveled log messages, with optional detail, plus named boolean flag
 * arrays.
 */
package FenreRo;

public interface LogListener extends BaseListener {
    void logEntry(int level, String message);

    void logEntryWithDetail(int level, String message, String detail);

    void logFlags(String name, boolean[] flags);
}
