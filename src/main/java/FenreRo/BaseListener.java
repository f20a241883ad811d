package FenreRo;

/** The base of a component's listener interfaces. */
interface BaseListener {
}
