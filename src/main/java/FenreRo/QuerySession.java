package FenreRo;

/** The session a result table was made for. */
interface QuerySession {
}
