package FenreRo;

public interface FragmentMarker extends Marker
{
}
