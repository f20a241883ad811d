package FenreRo;

/**
 * Something that records come from.
 */
interface RecordSource {
}
