package FenreRo;

import java.util.Hashtable;

/** Namespace declarations for the prefixes of a feed's custom fields. */
class NamespaceRegistry {
    private final Hashtable<String, String> known = new Hashtable<>();

    NamespaceRegistry() {
        known.put("dc", "http://purl.org/dc/elements/1.1/");
        known.put("content", "http://purl.org/rss/1.0/modules/content/");
        known.put("media", "http://search.yahoo.com/mrss/");
        known.put("georss", "http://www.georss.org/georss");
    }

    /** The declaration xmlns:prefix="uri"; a null uri takes the prefix's well-known one; null when there is none. */
    String getDeclaration(String prefix, String uri) {
        if (uri == null) {
            uri = known.get(prefix);
        }
        return uri == null ? null : "xmlns:" + prefix + "=\"" + XmlText.escape(uri) + "\"";
    }
}
