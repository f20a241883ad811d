package FenreRo;

/** Receives a component's log entries and its status, events, warnings and errors. */
interface LogObserver extends LogSink {
    void logLine(String message);

    void logEvent(String category, String action, String type, String[] payloadHeaders);

    void logWarning(String message, String payloadId, String warningType);

    void logError(String message, String payloadId, String address, String errorType);

    void logCount(String header, String category, int value);

    void logRange(long totalCount, int offset, int limit, boolean[] isEnd);
}
