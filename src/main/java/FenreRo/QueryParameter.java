package FenreRo;

/** A named query parameter: its SQL type (java.sql.Types) and value. */
class QueryParameter {
    final String name;
    final int sqlType;
    final Object value;

    QueryParameter(String name, int sqlType, Object value) {
        this.name = name;
        this.sqlType = sqlType;
        this.value = value;
    }
}
