package FenreRo;

/** Converts cached values to the Java type of a SQL type; a value that cannot be converted gives the default. */
class ValueConverter {

    Byte toByte(Object o, byte def) {
        Number n = toNumber(o);
        return n == null ? def : n.byteValue();
    }

    Short toShort(Object o, short def) {
        Number n = toNumber(o);
        return n == null ? def : n.shortValue();
    }

    Integer toInt(Object o, int def) {
        Number n = toNumber(o);
        return n == null ? def : n.intValue();
    }

    Long toLong(Object o, long def) {
        Number n = toNumber(o);
        return n == null ? def : n.longValue();
    }

    Float toFloat(Object o, float def) {
        Number n = toNumber(o);
        return n == null ? def : n.floatValue();
    }

    Double toDouble(Object o, double def) {
        Number n = toNumber(o);
        return n == null ? def : n.doubleValue();
    }

    Boolean toBoolean(Object o, boolean def) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        if (o == null) {
            return def;
        }
        String s = o.toString().trim();
        if (s.equalsIgnoreCase("true") || s.equals("1")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equals("0")) {
            return false;
        }
        return def;
    }

    String toString(Object o, String def) {
        return o == null ? def : o.toString();
    }

    StructValue toDate(Object o, StructValue def) {
        if (o instanceof StructValue) {
            return (StructValue) o;
        }
        if (o instanceof java.util.Date) {
            return new StructValue(((java.util.Date) o).getTime(), false);
        }
        if (o instanceof Number) {
            return new StructValue(((Number) o).longValue(), true);
        }
        if (o == null) {
            return def;
        }
        try {
            return StructValue.parse(o.toString(), false);
        } catch (DialectException e) {
            return def;
        }
    }

    /** The value as a number: numbers as they are, booleans as 1/0, text parsed; null if it is none. */
    private static Number toNumber(Object o) {
        if (o instanceof Number) {
            return (Number) o;
        }
        if (o instanceof Boolean) {
            return ((Boolean) o) ? 1 : 0;
        }
        if (o == null) {
            return null;
        }
        try {
            return new java.math.BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
