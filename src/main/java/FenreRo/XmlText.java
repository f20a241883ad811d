package FenreRo;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** Text helpers for writing XML and names. */
final class XmlText {
    private XmlText() {
    }

    /** Escapes the text for XML content and attribute values; null gives "". */
    static String escape(String text) {
        return text == null ? "" : StringUtils.escapeXml(text, true, true);
    }

    static boolean hasText(String text) {
        return text != null && text.length() > 0;
    }

    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The current time in RFC 3339 form (UTC), as Atom's updated element wants it. */
    static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    /** The English plural of a name (entity -> entities, box -> boxes, item -> items); null for an empty name. */
    static String toPlural(String name) {
        if (isEmpty(name)) {
            return null;
        }
        String lower = name.toLowerCase();
        if (lower.endsWith("y") && name.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
            return name.substring(0, name.length() - 1) + "ies";
        }
        if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch") || lower.endsWith("sh")) {
            return name + "es";
        }
        return name + "s";
    }
}
