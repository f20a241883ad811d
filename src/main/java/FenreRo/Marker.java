package FenreRo;

/**
 * Marker interface.
 */
public interface Marker {
}
