package FenreRo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers used all over the package.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String defaultIfEmpty(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True when the array holds the value, ignoring case. */
    public static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (equalsIgnoreCase(v, value)) {
                return true;
            }
        }
        return false;
    }

    /** Replaces the {0}, {1}... placeholders with the arguments. */
    public static String format(String pattern, Object... args) {
        if (pattern == null || args == null) {
            return pattern;
        }
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /** Like format; the flag tells whether the arguments are escaped for XML first. */
    public static String format(String pattern, boolean escape, Object... args) {
        if (escape && args != null) {
            Object[] escaped = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                escaped[i] = escapeXml(String.valueOf(args[i]));
            }
            args = escaped;
        }
        return format(pattern, args);
    }

    public static String getMessageText(Throwable t) {
        if (t == null) {
            return "";
        }
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    public static String describe(Throwable t) {
        return t.getClass().getSimpleName() + ": " + getMessageText(t);
    }

    public static boolean toBoolean(String s, boolean defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        s = s.trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1");
    }

    public static int toInt(String s, int defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The number of the text (the default when empty); text that is no number fails. */
    public static double parseDouble(String s, double defaultValue) throws ParseException {
        if (isEmpty(s)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new ParseException(s + " is not a number.");
        }
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /** Trimmed text, the empty string for null. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    /** Unquoted identifiers fold to lower case. */
    public static String normalizeCase(String s) {
        return s == null ? null : s.toLowerCase();
    }

    /** True when the value is the text true; an empty one gives allowEmpty (e.g. a CanBeChanged flag). */
    public static boolean isTrue(String value, boolean allowEmpty) {
        if (isEmpty(value)) {
            return allowEmpty;
        }
        return value.trim().equalsIgnoreCase("true");
    }

    public static String[] split(String s, String separators) {
        return split(s, false, separators);
    }

    /** Splits on any of the separator characters, dropping empty parts; trims them when asked. */
    public static String[] split(String s, boolean trim, String separators) {
        return splitValues(s, trim, separators, true);
    }

    /** Splits on the whole separator text, keeping empty parts. */
    public static String[] splitBy(String s, String separator) {
        List<String> parts = new ArrayList<>();
        if (s == null) {
            return new String[0];
        }
        int start = 0;
        int i;
        while ((i = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, i));
            start = i + separator.length();
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String[] splitValues(String s, boolean trim, String separators, boolean removeEmpty) {
        List<String> parts = new ArrayList<>();
        if (s == null) {
            return new String[0];
        }
        StringBuilder part = new StringBuilder();
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || separators.indexOf(s.charAt(i)) >= 0) {
                String p = trim ? part.toString().trim() : part.toString();
                if (!removeEmpty || p.length() > 0) {
                    parts.add(p);
                }
                part.setLength(0);
            } else {
                part.append(s.charAt(i));
            }
        }
        return parts.toArray(new String[0]);
    }

    public static String escapeXml(String s) {
        return escapeXml(s, true, true);
    }

    /** Escapes &amp;, &lt; and &gt;, and apostrophes and quotes when asked. */
    public static String escapeXml(String s, boolean apostrophes, boolean quotes) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '\'': b.append(apostrophes ? "&apos;" : "'"); break;
                case '"': b.append(quotes ? "&quot;" : "\""); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    public static byte[] toBytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    /** A column name from a display or schema name: letters, digits and underscores. */
    public static String toColumnName(String name) {
        return name == null ? null : name.trim().replaceAll("[^A-Za-z0-9_]", "_");
    }

    /** A simple name: letters, digits and underscores, without the others. */
    public static String toSimpleName(String name) {
        return name == null ? null : name.replaceAll("[^A-Za-z0-9_]", "");
    }

    public static String fileUrlToPath(String url) {
        if (url != null && url.regionMatches(true, 0, "file:", 0, 5)) {
            return new File(java.net.URI.create(url.replace(" ", "%20"))).getPath();
        }
        return url;
    }
}
