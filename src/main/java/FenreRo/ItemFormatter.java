package FenreRo;

/**
 * Formats the items of a feed (loaded by ComponentLoader as kind 3).
 */
interface ItemFormatter {
}
