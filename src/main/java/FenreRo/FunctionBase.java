package FenreRo;

/**
 * Common base of the script functions.
 */
abstract class FunctionBase {
}
