/*
 * Builds a SettingBase from the inherited DEFAULT value and the fixed number -5.
 */
package FenreRo;

class DefaultSettings extends SettingBase {
    public DefaultSettings() {
        super(DEFAULT, -5);
    }
}
