package FenreRo;

/** Options of a database's SQL; PostgreSQL quotes identifiers the ANSI way. */
class DatabaseInfo extends SqlDialectOptions {
    static final DatabaseInfo ANSI = new DatabaseInfo();
    static final DatabaseInfo POSTGRESQL = ANSI;

    private DatabaseInfo() {
        super("\"%s\"", "?", false);
    }

    String quoteIdentifier(String name) {
        return wrap(name);
    }

    String format(String name) {
        return wrap(name);
    }
}
