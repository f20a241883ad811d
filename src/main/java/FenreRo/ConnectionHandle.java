package FenreRo;

/** Identifies a connection (its properties' owner) for the operations run on it. */
class ConnectionHandle {
    final MetadataProvider connection;

    ConnectionHandle(MetadataProvider connection) {
        this.connection = connection;
    }

    /** Appends the message to the connection's Logfile when its Verbosity is at least the level. */
    void log(int level, Messages messages, String pattern, Object[] args) {
        String file = connection.getProperty("Logfile");
        if (StringUtils.isEmpty(file) || connection.getInt("Verbosity", 1) < level) {
            return;
        }
        try {
            java.nio.file.Files.write(java.nio.file.Paths.get(file), (messages.format(pattern, args) + System.lineSeparator()).getBytes(
                    java.nio.charset.StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (java.io.IOException e) {
            // the log is best effort
        }
    }
}
