package FenreRo;

/**
 * A configuration element's error, with its code and message.
 */
class SettingException extends ParseException {

    SettingException(String code, String message, ConfigElement element) {
        super(code, message);
    }
}
