package FenreRo;

/**
 * A named group of settings with its order.
 */
class SettingBase {

    static final String DEFAULT = "default";

    final String name;
    final int order;

    SettingBase(String name, int order) {
        this.name = name;
        this.order = order;
    }
}
