package FenreRo;

/**
 * Base of what can be configured.
 */
public abstract class Configurable {
}
