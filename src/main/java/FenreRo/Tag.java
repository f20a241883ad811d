package FenreRo;

import java.util.Vector;

/**
 * A tag of a script: its name, its attributes in order, and where it was read.
 */
class Tag {
    String name;
    Vector attributes = new Vector();
    ParseContext context;

    Tag(String name, TagAttribute... attributes) {
        this.name = name;
        for (TagAttribute a : attributes) {
            this.attributes.add(a);
        }
    }
}
