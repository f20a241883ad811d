package FenreRo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The string helpers under their other name: StringUtils' calls, and a few of its own.
 */
public class StringUtil extends StringUtils {

    public static String substring(String s, int begin, int end) {
        return s.substring(begin, end);
    }

    public static String substring(String s, int begin) {
        return s.substring(begin);
    }

    public static String replace(String s, String from, String to) {
        return s == null ? null : s.replace(from, to);
    }

    public static String combinePath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static String fromBytes(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Base64 of the text's UTF-8 bytes. */
    public static String encodeData(String s) {
        return Base64.getEncoder().encodeToString(toBytes(s));
    }

    /** Replaces the XML entities with their characters. */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
