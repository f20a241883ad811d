package FenreRo;

/**
 * What an executor runs in.
 */
interface ExecutionContext {
}
