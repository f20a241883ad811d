package FenreRo;

/**
 * An attribute of a configuration element.
 */
class ConfigAttribute extends TagAttribute {

    ConfigAttribute(String name, String value) {
        super(name, value);
    }
}
