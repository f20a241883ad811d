package FenreRo;

import java.sql.Types;

/** The size, precision and scale of a column of a type, from what the metadata gives (null = unknown). */
class DataTypeResolver {
    TypePrecision resolve(int typeCode, String size, String precision, String scale) {
        int s = StringUtils.toInt(size, 0);
        int p = StringUtils.toInt(precision, 0);
        int sc = StringUtils.toInt(scale, 0);
        switch (typeCode) {
            case Types.INTEGER:
                return new TypePrecision(10, 10, 0);
            case Types.BIGINT:
                return new TypePrecision(19, 19, 0);
            case Types.DOUBLE:
                return new TypePrecision(15, 15, sc);
            case Types.DECIMAL:
                p = p > 0 ? p : 38;
                return new TypePrecision(p, p, sc);
            case Types.BOOLEAN:
                return new TypePrecision(1, 1, 0);
            case Types.TIMESTAMP:
                return new TypePrecision(23, 23, 3);
            default:
                s = s > 0 ? s : Integer.MAX_VALUE;
                return new TypePrecision(s, s, 0);
        }
    }
}
