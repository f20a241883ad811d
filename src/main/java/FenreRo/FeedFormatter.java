package FenreRo;

/**
 * Formats a whole feed (loaded by ComponentLoader as kind 4).
 */
interface FeedFormatter {
}
