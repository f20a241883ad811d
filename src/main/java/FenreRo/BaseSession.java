package FenreRo;

/**
 * Base of the session states.
 */
class BaseSession implements Cloneable {

    static final byte[] EMPTY_BYTES = Constants.EMPTY_BYTES;
}
