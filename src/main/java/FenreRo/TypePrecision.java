package FenreRo;

/** The size, precision and scale of a column type. */
class TypePrecision {
    final int size;
    final int precision;
    final int scale;

    TypePrecision(int size, int precision, int scale) {
        this.size = size;
        this.precision = precision;
        this.scale = scale;
    }
}
