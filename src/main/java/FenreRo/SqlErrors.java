package FenreRo;

import java.sql.SQLException;

/** Builds the SQLExceptions the JDBC value classes throw. */
class SqlErrors {

    static SQLException createException(String message) {
        return new SQLException(message);
    }
}
