package FenreRo;

import java.text.MessageFormat;
import java.util.Locale;

/** Formats log and error messages ({0} placeholders) for a locale. */
class Messages {
    static final Messages DEFAULT = new Messages(Locale.ROOT);

    private final Locale locale;

    private Messages(Locale locale) {
        this.locale = locale;
    }

    Messages forLocale(Locale locale) {
        return locale == null ? this : new Messages(locale);
    }

    String format(String pattern, Object[] args) {
        return new MessageFormat(pattern.replace("'", "''"), locale).format(args == null ? new Object[0] : args);
    }
}
