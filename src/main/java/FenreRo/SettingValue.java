package FenreRo;

/**
 * The text of a configuration attribute, evaluated like a tag attribute.
 */
class SettingValue extends AttributeExpression {

    SettingValue(String text, ConfigElement element) {
        super(text, element);
    }
}
