package FenreRo;

/** Layout of log files. */
final class LogFormat {
    static final String LINE_BREAK = "\r\n";

    private LogFormat() {
    }
}
