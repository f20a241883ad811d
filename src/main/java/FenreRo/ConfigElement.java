package FenreRo;

/**
 * A configuration element of a script (a tag whose attributes are ConfigAttributes).
 */
class ConfigElement extends Tag {

    ConfigElement(String name, ConfigAttribute... attributes) {
        super(name, attributes);
    }
}
