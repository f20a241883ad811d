package FenreRo;

import java.util.Vector;

/**
 * A named group of properties a script can read (and set, where allowed).
 */
interface PropertyProvider {
    Vector getValues(String name);

    String setInternalValue(String name, String value);

    String[] getPropertyNames();

    String getKeyName();
}
