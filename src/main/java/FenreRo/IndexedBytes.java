package FenreRo;

/**
 * Byte values kept by index, such as cookies.
 */
class IndexedBytes {
}
