package FenreRo;

/**
 * A script compiled to a class (loaded by ComponentLoader as kind 5).
 */
interface CompiledScript {
}
