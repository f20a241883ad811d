package FenreRo;

/**
 * Marker interface.
 */
public interface SourceMarker extends RecordSource
{
}
