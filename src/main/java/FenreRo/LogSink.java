package FenreRo;

/** Receives a component's log entries. */
interface LogSink {
    void logEntry(int level, String message);

    void logBytes(String label, byte[] data);
}
