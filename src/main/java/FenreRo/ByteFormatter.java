package FenreRo;

/**
 * Formats bytes as text.
 */
class ByteFormatter {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Hex digits, two per byte. */
    static String format(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[b >> 4 & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
