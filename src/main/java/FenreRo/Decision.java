package FenreRo;

/** The answer of an AccessRule. */
enum Decision {
    YES,
    NO
}
