package FenreRo;

import java.sql.Types;

/** The column type names of the driver and their java.sql.Types codes. */
class TypeMapper {
    private static final String[] NAMES = {"string", "int", "long", "decimal", "double", "bool", "datetime", "varbinary"};
    private static final int[] CODES = {Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.DOUBLE,
        Types.BOOLEAN, Types.TIMESTAMP, Types.VARBINARY};

    static int toTypeCode(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return CODES[i];
            }
        }
        return Types.VARCHAR;
    }

    static String toTypeName(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                return NAMES[i];
            }
        }
        return "string";
    }

    static String map(int code) {
        return toTypeName(code);
    }
}
