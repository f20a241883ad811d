package FenreRo;

/** Value converters. */
class Converters {
    interface Converter {
        String convert(Object value);
    }

    static final Converter INT_TO_STRING = new Converter() {
        @Override
        public String convert(Object value) {
            return value == null ? null : String.valueOf(((Number) value).intValue());
        }
    };
}
