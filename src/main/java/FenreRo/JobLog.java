package FenreRo;

import java.util.function.Supplier;

/** Receives the log lines of a replication job; the message is built only when it is written. */
interface JobLog
{
    void log(int level, LogContext context, Supplier<String> message);

    default void log(int level, LogContext context, String message)
    {
        log(level, context, () -> message);
    }
}
