package FenreRo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the UpdateRequest attributes, a JSON array of {"name", "type", "value"} objects, into
 * AttributeEntry items. An object value (an EntityReference's {"Id", "LogicalName"}) becomes a
 * list of entries, one per member; other values are kept as text.
 */
class AttributeParser {
    private String text;
    private int pos;

    ArrayList parse(String data) throws DialectException {
        text = data == null ? "" : data;
        pos = 0;
        Object root = readValue();
        skipSpace();
        if (!(root instanceof ArrayList) || pos < text.length()) {
            throw fail("a JSON array of attributes was expected");
        }
        ArrayList entries = new ArrayList();
        for (Object item : (ArrayList) root) {
            if (!(item instanceof Map)) {
                throw fail("each attribute must be a JSON object");
            }
            Map m = (Map) item;
            entries.add(new AttributeEntry((String) m.get("name"), (String) m.get("type"), toEntryValue(m.get("value"))));
        }
        return entries;
    }

    private static Object toEntryValue(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        ArrayList list = new ArrayList();
        for (Object e : ((Map) value).entrySet()) {
            Map.Entry me = (Map.Entry) e;
            list.add(new AttributeEntry((String) me.getKey(), null, me.getValue()));
        }
        return list;
    }

    private Object readValue() throws DialectException {
        skipSpace();
        if (pos >= text.length()) {
            throw fail("unexpected end");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            pos++;
            Map map = new LinkedHashMap();
            if (!consume('}')) {
                do {
                    skipSpace();
                    if (pos >= text.length() || text.charAt(pos) != '"') {
                        throw fail("a member name was expected");
                    }
                    String key = readString();
                    expect(':');
                    map.put(key, readValue());
                } while (consume(','));
                expect('}');
            }
            return map;
        }
        if (c == '[') {
            pos++;
            ArrayList list = new ArrayList();
            if (!consume(']')) {
                do {
                    list.add(readValue());
                } while (consume(','));
                expect(']');
            }
            return list;
        }
        if (c == '"') {
            return readString();
        }
        int start = pos;
        while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        String word = text.substring(start, pos);
        if (word.isEmpty()) {
            throw fail("unexpected '" + c + "'");
        }
        return word.equals("null") ? null : word;
    }

    private String readString() throws DialectException {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\' && pos < text.length()) {
                char e = text.charAt(pos++);
                if (e == 'u' && pos + 4 <= text.length()) {
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                } else {
                    int i = "nrtbf".indexOf(e);
                    sb.append(i < 0 ? e : "\n\r\t\b\f".charAt(i));
                }
            } else {
                sb.append(c);
            }
        }
        throw fail("unterminated string");
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean consume(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws DialectException {
        if (!consume(c)) {
            throw fail("'" + c + "' was expected");
        }
    }

    private DialectException fail(String why) {
        return ErrorFactory.create("The attributes could not be parsed as JSON at position {0}: {1}.", pos, why);
    }
}
