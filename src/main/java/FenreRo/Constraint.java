package FenreRo;

/** A table constraint (PRIMARY KEY, UNIQUE, CHECK, FOREIGN KEY ...) kept as its SQL text. */
class Constraint {
    private final String sql;

    Constraint(String sql) {
        this.sql = sql;
    }

    String getSql() {
        return sql;
    }
}
