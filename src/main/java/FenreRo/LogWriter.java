package FenreRo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** Writes a component's log lines to its log file (LogFilename); nothing is written while no file is named. */
class LogWriter {
    private String filename = "";

    /** The settings are the owner's; none is kept. */
    LogWriter(LogSettings settings) {
    }

    String getFilename() {
        return filename;
    }

    void setFilename(String filename) {
        this.filename = filename == null ? "" : filename;
    }

    /** Writes the text as a line of the log file. */
    void write(String log) throws DataWindowException {
        writeFile(filename, log + LogFormat.LINE_BREAK);
    }

    /** Appends the text to the log file's companion file named by the extension, e.g. "run" + ".log". */
    void append(String extension, String text) {
        writeFile(filename + extension, text);
    }

    private void writeFile(String name, String text) {
        if (filename.isEmpty()) {
            return;
        }
        try {
            Files.write(Paths.get(name), text.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new DataWindowException(0, "Cannot write the log file " + name + ": " + e.getMessage());
        }
    }
}
