package FenreRo;

/**
 * Work that a node hands over, until it is finished.
 */
interface QueryDelegate {

    boolean isFinished();
}
