package FenreRo;

/**
 * Formats values for a script (loaded by ComponentLoader as kind 2).
 */
interface Formatter {
}
