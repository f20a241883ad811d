package FenreRo;

/**
 * A session that entries belong to.
 */
interface DialectSession {
}
