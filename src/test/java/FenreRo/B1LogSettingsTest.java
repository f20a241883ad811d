package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class B1LogSettingsTest {
    /** Records what reaches it. */
    static class Recorder implements LogObserver {
        final List<String> seen = new ArrayList<>();

        public void logEntry(int level, String message) { seen.add("entry " + level + " " + message); }
        public void logBytes(String label, byte[] data) { seen.add("bytes " + label + " " + data.length); }
        public void logLine(String message) { seen.add("line " + message); }
        public void logEvent(String category, String action, String type, String[] headers) {
            seen.add("event " + category + " " + action + " " + type);
        }
        public void logWarning(String message, String payloadId, String warningType) { seen.add("warning " + message); }
        public void logError(String message, String payloadId, String address, String errorType) { seen.add("error " + message); }
        public void logCount(String header, String category, int value) { seen.add("count " + value); }
        public void logRange(long totalCount, int offset, int limit, boolean[] isEnd) { seen.add("range " + totalCount); }
    }

    @Test
    void propertiesThroughTheHookAndASink() {
        List<String> entries = new ArrayList<>();
        LogSettings settings = new LogSettings(new LogSink() {
            public void logEntry(int level, String message) { entries.add(level + " " + message); }
            public void logBytes(String label, byte[] data) { entries.add(label + " " + data.length); }
        }, null);
        settings.logEntry(4, "to the sink");
        settings.logBytes("payload", new byte[3]);
        settings.logLine("no observer, no file");
        assertEquals(List.of("4 to the sink", "payload 3"), entries);

        settings.setProperty("LogLevel", "3");
        assertEquals("3", settings.getProperty("loglevel"));
        settings.setProperty("LogOptions", "Status,ALL");
        assertEquals("status,all", settings.getProperty("LogOptions"));
        settings.setProperty("RequireSignature", "true");
        assertTrue(settings.isRequireSignature());
        settings.setProperty("TimeCFormat", "HHmm");
        assertEquals("HHmm", settings.getProperty("TimeCFormat"));
        assertThrows(DataWindowException.class, () -> settings.setProperty("LogLevel", "high"));
        assertThrows(DataWindowException.class, () -> settings.getProperty("NoSuchSetting"));
    }

    @Test
    void logCallsReachTheObserverAndTheFile(@TempDir Path dir) throws Exception {
        Recorder observer = new Recorder();
        LogSettings settings = new LogSettings(observer, null);
        Path file = dir.resolve("run");
        settings.setProperty("LogFilename", file.toString());
        assertEquals(file.toString(), settings.getLogFilename());

        settings.writeLog("first");
        settings.writeLog("second");
        settings.logLine("status one");
        settings.logEvent("cat", "send", "request", null);
        settings.logEntry(2, "entry");

        assertEquals(List.of("first", "second"), Files.readAllLines(file));
        assertEquals(List.of("status one"), Files.readAllLines(dir.resolve("run.log")));
        assertEquals(List.of("line status one", "event cat send request", "entry 2 entry"), observer.seen);

        settings.setLogOptions("errors");
        settings.logLine("not written");
        assertEquals(List.of("status one"), Files.readAllLines(dir.resolve("run.log")));
    }
}
