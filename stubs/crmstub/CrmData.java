package crmstub;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.io.StringReader;
import java.util.*;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import org.xml.sax.InputSource;

/**
 * Stand-in part (with CrmStandIn) for the Microsoft Dynamics CRM Organization service: the entities, their
 * metadata and records loaded from the data file (crm-data.xml), the FetchXML / QueryExpression evaluation,
 * the metadata answers and the record changes. Everything is computed from the data; records stay changed.
 */
final class CrmData {
    static final int E_NOT_FOUND = -2147220969, E_NO_ENTITY = -2147217150, E_NO_ATTR = -2147217149,
            E_BAD = -2147220989, E_STATE = -2147220925;

    static final class Fault extends Exception {
        final int code;
        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An attribute (or a global option set); its other properties are read from its data-file element. */
    static final class Attr {
        final Element x;
        final String name, type;
        boolean pk, primaryName;
        List<String[]> options = new ArrayList<>(); // value, label, state (Status) or default status (State)
        Attr(Element x) {
            this.x = x;
            name = x.getAttribute("name");
            type = x.getAttribute("type");
        }
        String p(String n) { return x.getAttribute(n); }
        boolean ro() { return Boolean.parseBoolean(p("readonly")); }
        List<String> targets() { return Arrays.asList(p("targets").split(",")); }
        String kind() {
            switch (type.toLowerCase()) {
                case "integer": case "money": case "decimal": case "double":
                case "picklist": case "state": case "status": return "N";
                case "datetime": return "D";
                case "boolean": return "B";
                case "uniqueidentifier": case "lookup": case "owner": case "customer": return "I";
                case "multiselectpicklist": return "M";
                default: return "S";
            }
        }
        boolean isRef() { return type.equalsIgnoreCase("lookup") || type.equalsIgnoreCase("owner") || type.equalsIgnoreCase("customer"); }
        boolean isOption() { return "N".equals(kind()) && !options.isEmpty() || "M".equals(kind()); }
        String label(String v) {
            for (String[] o : options) if (o[0].equals(v)) return o[1];
            return null;
        }
    }

    /** A result row: the record of each alias ("" = the root entity). */
    static final class Row extends HashMap<String, Map<String, String>> {
        Row(Row copy) {
            if (copy != null) {
                putAll(copy);
            }
        }
    }

    static final class Ent {
        final Element x;
        final String name;
        String pk, pname;
        final Map<String, Attr> attrs = new LinkedHashMap<>();
        final List<Map<String, String>> rows = new ArrayList<>();
        Ent(Element x) {
            this.x = x;
            name = x.getAttribute("name");
        }
        String p(String n) { return x.getAttribute(n); }
        boolean flag(String n) { return Boolean.parseBoolean(p(n)); }
    }

    final Map<String, Ent> ents = new LinkedHashMap<>();
    final Map<String, Attr> optionSets = new LinkedHashMap<>();
    String version;

    static CrmData load(Path file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Element root = f.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
        CrmData d = new CrmData();
        d.version = root.getAttribute("version");
        for (Element o : kids(root, "optionset")) {
            o.setAttribute("type", "Picklist");
            o.setAttribute("optionset", o.getAttribute("name"));
            Attr a = new Attr(o);
            options(o, a);
            d.optionSets.put(a.name, a);
        }
        for (Element ee : kids(root, "entity")) {
            Ent e = new Ent(ee);
            for (Element ae : kids(ee, "attribute")) {
                Attr a = new Attr(ae);
                if (!a.p("optionset").isEmpty()) a.options = d.optionSets.get(a.p("optionset")).options;
                options(ae, a);
                if (a.type.equals("Uniqueidentifier") && e.pk == null) {
                    a.pk = true;
                    e.pk = a.name;
                }
                if (a.type.equals("String") && e.pname == null) {
                    a.primaryName = true;
                    e.pname = a.name;
                }
                e.attrs.put(a.name, a);
            }
            for (Element re : kids(ee, "row")) {
                Map<String, String> r = new HashMap<>();
                NamedNodeMap at = re.getAttributes();
                for (int i = 0; i < at.getLength(); i++) r.put(at.item(i).getNodeName(), at.item(i).getNodeValue());
                for (Element c : kids(re, null)) r.put(c.getTagName(), c.getTextContent().trim());
                for (Attr a : e.attrs.values()) {
                    String v = r.get(a.name);
                    if (a.isRef() && v != null && !v.contains(":")) r.put(a.name, a.targets().get(0) + ":" + v);
                }
                e.rows.add(r);
            }
            d.ents.put(e.name, e);
        }
        return d;
    }

    private static void options(Element el, Attr a) {
        for (Element o : kids(el, "option")) {
            String st = o.hasAttribute("state") ? o.getAttribute("state") : o.getAttribute("status");
            a.options.add(new String[] {o.getAttribute("value"), o.getAttribute("label"), st});
        }
    }

    // ---------- DOM helpers ----------

    static String ln(Node n) {
        String s = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        return s.substring(s.indexOf(':') + 1);
    }

    static List<Element> kids(Element e, String name) {
        List<Element> l = new ArrayList<>();
        if (e != null)
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && (name == null || ln(n).equalsIgnoreCase(name))) l.add((Element) n);
        return l;
    }

    static Element kid(Element e, String name) {
        List<Element> l = kids(e, name);
        return l.isEmpty() ? null : l.get(0);
    }

    static String text(Element e, String name) {
        Element k = kid(e, name);
        return k == null || nil(k) ? null : k.getTextContent().trim();
    }

    static String itype(Element e) {
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++)
            if (ln(at.item(i)).equals("type")) {
                String v = at.item(i).getNodeValue();
                return v.substring(v.indexOf(':') + 1);
            }
        return "";
    }

    static boolean nil(Element e) {
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++)
            if (ln(at.item(i)).equals("nil") && "true".equals(at.item(i).getNodeValue())) return true;
        return false;
    }

    static String x(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String id(String v) {
        if (v == null) return null;
        v = v.substring(v.indexOf(':') + 1).trim().toLowerCase();
        return v.startsWith("{") && v.endsWith("}") ? v.substring(1, v.length() - 1) : v;
    }

    // ---------- lookups ----------

    Ent ent(String name) throws Fault {
        Ent e = name == null ? null : ents.get(name.toLowerCase());
        if (e == null) throw new Fault(E_NO_ENTITY, "The entity with a name = '" + name + "' was not found in the MetadataCache.");
        return e;
    }

    static Attr attr(Ent e, String name) throws Fault {
        Attr a = name == null ? null : e.attrs.get(name.toLowerCase());
        if (a == null) throw new Fault(E_NO_ATTR, "'" + e.name + "' entity doesn't contain attribute with Name = '" + name + "'.");
        return a;
    }

    Map<String, String> record(String entity, String recordId) throws Fault {
        Ent e = ent(entity);
        for (Map<String, String> r : e.rows) if (id(recordId) != null && id(recordId).equals(id(r.get(e.pk)))) return r;
        throw new Fault(E_NOT_FOUND, e.name + " With Id = " + recordId + " Does Not Exist");
    }

    String name(String ref) {
        Ent e = ents.get(ref.substring(0, ref.indexOf(':')));
        if (e == null || e.pname == null) return null;
        for (Map<String, String> r : e.rows) if (id(ref).equals(id(r.get(e.pk)))) return r.get(e.pname);
        return null;
    }

    // ---------- RetrieveMultiple ----------

    /** The inner XML of an EntityCollection for a FetchExpression or QueryExpression element. */
    String retrieve(Element query) throws Exception {
        Element fetch;
        if (itype(query).equals("QueryExpression")) {
            fetch = qeToFetch(query);
        } else {
            InputSource q = new InputSource(new StringReader(text(query, "Query")));
            fetch = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(q).getDocumentElement();
        }
        return new Fetch(fetch).run();
    }

    /** One evaluation of a fetch element: join, filter, order, page and write the collection. */
    final class Fetch {
        final Element fetch;
        final Map<String, Ent> aliases = new LinkedHashMap<>();
        final Map<Element, String> linkAlias = new HashMap<>();
        final List<String[]> cols = new ArrayList<>();   // alias, attribute (null = all), output alias
        final List<String[]> orders = new ArrayList<>(); // alias, attribute, descending
        int auto;

        Fetch(Element fetch) { this.fetch = fetch; }

        String run() throws Fault {
            Element ee = kid(fetch, "entity");
            Ent root = ent(ee.getAttribute("name"));
            collect(ee, "", root);
            List<Row> rows = new ArrayList<>();
            for (Map<String, String> r : root.rows) {
                Row m = new Row(null);
                m.put("", parts(root, r));
                rows.add(m);
            }
            rows = apply(ee, "", rows);
            rows.sort((a, b) -> {
                for (String[] o : orders) {
                    Map<String, String> ra = a.get(o[0]);
                    Map<String, String> rb = b.get(o[0]);
                    Attr at = aliases.get(o[0]).attrs.get(o[1]);
                    int c = cmp(at, ra == null ? null : ra.get(o[1]), rb == null ? null : rb.get(o[1]));
                    if (c != 0) {
                        return o[2].equals("true") ? -c : c;
                    }
                }
                return 0;
            });
            if (bool(fetch.getAttribute("distinct"))) {
                Map<List<String>, Row> distinct = new LinkedHashMap<>();
                for (Row row : rows) {
                    distinct.putIfAbsent(selected(row), row);
                }
                rows = new ArrayList<>(distinct.values());
            }
            int total = rows.size();
            int count = num(fetch.getAttribute("count"), 5000);
            int page = num(fetch.getAttribute("page"), 1);
            int from = Math.min((page - 1) * count, total);
            boolean more = from + count < total;
            rows = rows.subList(from, Math.min(from + count, total));
            StringBuilder sb = new StringBuilder("<a:Entities>");
            for (Row row : rows) {
                entity(sb, root, row);
            }
            sb.append("</a:Entities><a:EntityName>").append(root.name).append("</a:EntityName>");
            sb.append("<a:MoreRecords>").append(more).append("</a:MoreRecords>");
            if (rows.isEmpty()) {
                sb.append("<a:PagingCookie i:nil=\"true\"/>");
            } else {
                String last = id(rows.get(rows.size() - 1).get("").get(root.pk)).toUpperCase();
                String first = id(rows.get(0).get("").get(root.pk)).toUpperCase();
                String cookie = "<cookie page=\"" + page + "\"><" + root.pk + " last=\"{" + last + "}\" first=\"{" + first + "}\" /></cookie>";
                sb.append("<a:PagingCookie>").append(x(cookie)).append("</a:PagingCookie>");
            }
            sb.append("<a:TotalRecordCount>-1</a:TotalRecordCount><a:TotalRecordCountLimitExceeded>false</a:TotalRecordCountLimitExceeded>");
            return sb.toString();
        }

        private void collect(Element el, String alias, Ent e) throws Fault {
            aliases.put(alias, e);
            for (Element c : kids(el, null)) {
                String n = ln(c);
                if (n.equals("attribute")) {
                    attr(e, c.getAttribute("name"));
                    cols.add(new String[] {alias, c.getAttribute("name").toLowerCase(), c.getAttribute("alias")});
                } else if (n.equals("all-attributes")) {
                    cols.add(new String[] {alias, null, ""});
                } else if (n.equals("order")) {
                    attr(e, c.getAttribute("attribute"));
                    String descending = String.valueOf("true".equalsIgnoreCase(c.getAttribute("descending")));
                    orders.add(new String[] {alias, c.getAttribute("attribute").toLowerCase(), descending});
                } else if (n.equals("link-entity")) {
                    Ent le = ent(c.getAttribute("name"));
                    String a = c.getAttribute("alias").isEmpty() ? le.name + (++auto) : c.getAttribute("alias");
                    attr(le, c.getAttribute("from"));
                    attr(e, c.getAttribute("to"));
                    linkAlias.put(c, a);
                    collect(c, a, le);
                }
            }
        }

        private List<Row> apply(Element el, String alias, List<Row> rows) throws Fault {
            Ent e = aliases.get(alias);
            for (Element link : kids(el, "link-entity")) {
                String a = linkAlias.get(link);
                Ent le = aliases.get(a);
                Attr from = attr(le, link.getAttribute("from"));
                Attr to = attr(e, link.getAttribute("to"));
                boolean outer = "outer".equalsIgnoreCase(link.getAttribute("link-type"));
                List<Row> out = new ArrayList<>();
                for (Row row : rows) {
                    Map<String, String> parent = row.get(alias);
                    List<Row> cands = new ArrayList<>();
                    for (Map<String, String> r : le.rows) {
                        if (r.get(from.name) != null && cmp(from, r.get(from.name), parent.get(to.name)) == 0) {
                            Row m = new Row(row);
                            m.put(a, parts(le, r));
                            cands.add(m);
                        }
                    }
                    cands = apply(link, a, cands);
                    if (cands.isEmpty() && outer) {
                        out.add(row);
                    }
                    out.addAll(cands);
                }
                rows = out;
            }
            for (Element f : kids(el, "filter")) {
                List<Row> out = new ArrayList<>();
                for (Row row : rows) {
                    if (filter(f, row, alias)) {
                        out.add(row);
                    }
                }
                rows = out;
            }
            return rows;
        }

        private boolean filter(Element f, Row row, String alias) throws Fault {
            boolean or = "or".equalsIgnoreCase(f.getAttribute("type"));
            List<Element> parts = kids(f, null);
            if (parts.isEmpty()) {
                return true;
            }
            for (Element c : parts) {
                boolean ok = ln(c).equals("filter") ? filter(c, row, alias) : condition(c, row, alias);
                if (ok == or) {
                    return ok;
                }
            }
            return !or;
        }

        private boolean condition(Element c, Row row, String alias) throws Fault {
            String al = c.getAttribute("entityname").isEmpty() ? alias : c.getAttribute("entityname");
            Ent e = aliases.get(al);
            Attr a = attr(e, c.getAttribute("attribute"));
            Map<String, String> rec = row.get(al);
            String v = rec == null ? null : rec.get(a.name);
            String op = c.getAttribute("operator").toLowerCase();
            List<String> vals = new ArrayList<>();
            if (c.hasAttribute("value")) {
                vals.add(c.getAttribute("value"));
            }
            for (Element ve : kids(c, "value")) {
                vals.add(ve.getTextContent().trim());
            }
            if (a.type.equals("EntityName")) { // an object type code stands for its entity
                for (int i = 0; i < vals.size(); i++) {
                    for (Ent t : ents.values()) {
                        if (vals.get(i).equals(t.p("typecode"))) {
                            vals.set(i, t.name);
                        }
                    }
                }
            }
            String v0 = vals.isEmpty() ? null : vals.get(0);
            if (op.equals("null")) {
                return v == null;
            }
            if (v == null) { // no value matches no other condition
                return false;
            }
            switch (op) {
                case "not-null": return true;
                case "eq": return cmp(a, v, v0) == 0;
                case "ne": return cmp(a, v, v0) != 0;
                case "gt": return cmp(a, v, v0) > 0;
                case "ge": return cmp(a, v, v0) >= 0;
                case "lt": return cmp(a, v, v0) < 0;
                case "le": return cmp(a, v, v0) <= 0;
                case "like": return like(v, v0);
                case "not-like": return !like(v, v0);
                case "contains": return like(v, "%" + v0 + "%");
                case "in":
                case "not-in": {
                    boolean in = false;
                    for (String s : vals) {
                        in |= cmp(a, v, s) == 0;
                    }
                    return op.equals("in") == in;
                }
                default: throw new Fault(E_BAD, "The condition operator '" + op + "' is not supported by the stand-in.");
            }
        }

        /** The values of the selected columns of a row. */
        private List<String> selected(Row row) {
            List<String> values = new ArrayList<>();
            for (String[] c : cols) {
                Map<String, String> rec = row.get(c[0]);
                for (Attr a : c[1] == null ? aliases.get(c[0]).attrs.values() : List.of(aliases.get(c[0]).attrs.get(c[1]))) {
                    values.add(rec == null ? null : rec.get(a.name));
                }
            }
            return values;
        }

        private void entity(StringBuilder sb, Ent root, Row row) {
            Map<String, String> kv = new LinkedHashMap<>(), fv = new LinkedHashMap<>();
            for (String[] c : cols) {
                Map<String, String> rec = row.get(c[0]);
                if (rec == null) continue;
                Ent e = aliases.get(c[0]);
                for (Attr a : c[1] == null ? e.attrs.values() : List.of(e.attrs.get(c[1]))) {
                    String v = rec.get(a.name);
                    if (v == null) {
                        continue;
                    }
                    boolean aliased = !c[0].isEmpty() || !c[2].isEmpty();
                    String key = !c[2].isEmpty() ? c[2] : c[0].isEmpty() ? a.name : c[0] + "." + a.name;
                    kv.put(key, aliased ? "<b:value i:type=\"a:AliasedValue\"><a:AttributeLogicalName>" + a.name + "</a:AttributeLogicalName>"
                            + "<a:EntityLogicalName>" + e.name + "</a:EntityLogicalName>" + value("a:Value", a, v) + "</b:value>" : value("b:value", a, v));
                    String f = formatted(a, v);
                    if (f != null) {
                        fv.put(key, f);
                    }
                }
            }
            sb.append("<a:Entity><a:Attributes>");
            kv.forEach((k, v) -> sb.append("<a:KeyValuePairOfstringanyType><b:key>").append(x(k)).append("</b:key>").append(v)
                    .append("</a:KeyValuePairOfstringanyType>"));
            sb.append("</a:Attributes><a:EntityState i:nil=\"true\"/><a:FormattedValues>");
            fv.forEach((k, v) -> sb.append("<a:KeyValuePairOfstringstring><b:key>").append(x(k)).append("</b:key><b:value>").append(x(v))
                    .append("</b:value></a:KeyValuePairOfstringstring>"));
            sb.append("</a:FormattedValues><a:Id>").append(id(row.get("").get(root.pk))).append("</a:Id><a:LogicalName>").append(root.name)
                    .append("</a:LogicalName><a:RelatedEntities/></a:Entity>");
        }
    }

    /** A record with its EntityName parts (AttributeOf a reference, as owneridtype of ownerid): the referenced entity. */
    static Map<String, String> parts(Ent e, Map<String, String> r) {
        Map<String, String> m = new HashMap<>(r);
        for (Attr a : e.attrs.values()) {
            String ref = a.type.equals("EntityName") && !a.p("of").isEmpty() ? r.get(a.p("of")) : null;
            if (ref != null) {
                m.put(a.name, ref.substring(0, ref.indexOf(':')));
            }
        }
        return m;
    }

    private static int num(String s, int def) {
        return s.isEmpty() ? def : Integer.parseInt(s.trim());
    }

    /** Typed comparison of two stored/query values of an attribute; null sorts first. */
    static int cmp(Attr a, String p, String q) {
        if (p == null || q == null) {
            return p == null ? (q == null ? 0 : -1) : 1;
        }
        switch (a.kind()) {
            case "N": return new BigDecimal(p.trim()).compareTo(new BigDecimal(q.trim()));
            case "D": return instant(p).compareTo(instant(q));
            case "B": return Boolean.compare(bool(p), bool(q));
            case "I": return id(p).compareTo(id(q));
            default: return p.compareToIgnoreCase(q);
        }
    }

    static boolean bool(String s) {
        return s.trim().equals("1") || s.trim().equalsIgnoreCase("true");
    }

    static Instant instant(String s) {
        s = s.trim();
        if (s.length() == 10) {
            return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant();
        }
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        }
    }

    static boolean like(String v, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v).matches();
    }

    /** A typed value element as the Organization service writes it. */
    String value(String tag, Attr a, String v) {
        String t;
        String inner = x(v);
        switch (a.type.toLowerCase()) {
            case "uniqueidentifier":
                t = "g:guid";
                inner = id(v);
                break;
            case "integer":
                t = "d:int";
                break;
            case "decimal":
                t = "d:decimal";
                break;
            case "double":
                t = "d:double";
                break;
            case "boolean":
                t = "d:boolean";
                inner = String.valueOf(bool(v));
                break;
            case "datetime":
                t = "d:dateTime";
                inner = v.length() == 10 ? v + "T00:00:00Z" : v;
                break;
            case "money":
                t = "a:Money";
                inner = "<a:Value>" + x(v) + "</a:Value>";
                break;
            case "picklist":
            case "state":
            case "status":
                t = "a:OptionSetValue";
                inner = "<a:Value>" + x(v) + "</a:Value>";
                break;
            case "lookup":
            case "owner":
            case "customer": {
                String n = name(v);
                t = "a:EntityReference";
                inner = "<a:Id>" + id(v) + "</a:Id><a:LogicalName>" + v.substring(0, v.indexOf(':')) + "</a:LogicalName>"
                        + (n == null ? "<a:Name i:nil=\"true\"/>" : "<a:Name>" + x(n) + "</a:Name>");
                break;
            }
            case "multiselectpicklist": {
                t = "f:OptionSetValueCollection";
                StringBuilder sb = new StringBuilder();
                for (String s : v.split(",")) {
                    sb.append("<a:OptionSetValue><a:Value>").append(s.trim()).append("</a:Value></a:OptionSetValue>");
                }
                inner = sb.toString();
                break;
            }
            default: t = "d:string";
        }
        return "<" + tag + " i:type=\"" + t + "\">" + inner + "</" + tag + ">";
    }

    static String formatted(Attr a, String v) {
        switch (a.type.toLowerCase()) {
            case "picklist": case "state": case "status": return a.label(v.trim());
            case "boolean": return a.options.size() == 2 ? a.label(bool(v) ? "1" : "0") : bool(v) ? "Yes" : "No";
            case "multiselectpicklist": {
                StringJoiner j = new StringJoiner("; ");
                for (String s : v.split(",")) if (a.label(s.trim()) != null) j.add(a.label(s.trim()));
                return j.toString();
            }
            case "money": return String.format(Locale.US, "$%,.2f", new BigDecimal(v));
            case "datetime": return DateTimeFormatter.ofPattern(a.p("format").equals("DateOnly") ? "M/d/yyyy" : "M/d/yyyy h:mm a", Locale.US)
                    .format(instant(v).atZone(ZoneOffset.UTC));
            default: return null;
        }
    }

    // ---------- metadata ----------

    static String label(String tag, String text) {
        if (text == null || text.isEmpty()) return "<" + tag + "><a:LocalizedLabels/><a:UserLocalizedLabel i:nil=\"true\"/></" + tag + ">";
        String l = "<a:Label>" + x(text) + "</a:Label><a:LanguageCode>1033</a:LanguageCode>";
        return "<" + tag + "><a:LocalizedLabels><a:LocalizedLabel>" + l + "</a:LocalizedLabel></a:LocalizedLabels><a:UserLocalizedLabel>" + l + "</a:UserLocalizedLabel></" + tag + ">";
    }

    static String managed(String tag, boolean value, boolean canChange, String property) {
        return "<" + tag + "><a:CanBeChanged>" + canChange + "</a:CanBeChanged><a:ManagedPropertyLogicalName>" + property
                + "</a:ManagedPropertyLogicalName><a:Value>" + value + "</a:Value></" + tag + ">";
    }

    /** Children of an EntityMetadata element; filters as in EntityFilters (Entity, Attributes, Relationships, All). */
    String entityMetadata(Ent e, String filters) {
        String fl = filters == null ? "entity" : filters.toLowerCase();
        boolean attrs = fl.contains("attributes") || fl.contains("all"), rels = fl.contains("relationships") || fl.contains("all");
        StringBuilder sb = new StringBuilder("<c:MetadataId>" + UUID.nameUUIDFromBytes(e.name.getBytes()) + "</c:MetadataId>");
        if (attrs) {
            sb.append("<c:Attributes>");
            for (Attr a : e.attrs.values()) attributeMetadata(sb, e, a);
            sb.append("</c:Attributes>");
        }
        sb.append("<c:ChangeTrackingEnabled>false</c:ChangeTrackingEnabled>").append(label("c:Description", e.p("description"))).append(label("c:DisplayName", e.p("display")));
        sb.append(managed("c:IsArchivalEnabled", e.flag("archival"), e.flag("archivalchangeable"), "canmodifyarchivalsettings"));
        sb.append(managed("c:IsAuditEnabled", e.flag("audit"), e.flag("auditchangeable"), "canmodifyauditsettings"));
        sb.append("<c:IsCustomEntity>false</c:IsCustomEntity><c:LogicalName>").append(e.name).append("</c:LogicalName>");
        if (rels) {
            sb.append("<c:ManyToOneRelationships>");
            for (Attr a : e.attrs.values())
                if (a.isRef()) for (String t : a.targets()) {
                    Ent te = ents.get(t);
                    sb.append("<c:OneToManyRelationshipMetadata><c:SchemaName>")
                            .append(t).append('_').append(e.name).append('_').append(a.name).append("</c:SchemaName><c:ReferencedAttribute>")
                            .append(te == null ? t + "id" : te.pk).append("</c:ReferencedAttribute><c:ReferencedEntity>").append(t)
                            .append("</c:ReferencedEntity><c:ReferencingAttribute>").append(a.name).append("</c:ReferencingAttribute><c:ReferencingEntity>")
                            .append(e.name).append("</c:ReferencingEntity></c:OneToManyRelationshipMetadata>");
                }
            sb.append("</c:ManyToOneRelationships>");
        }
        sb.append("<c:ObjectTypeCode>").append(e.p("typecode")).append("</c:ObjectTypeCode><c:PrimaryIdAttribute>").append(e.pk)
                .append("</c:PrimaryIdAttribute><c:PrimaryNameAttribute>").append(e.pname == null ? "" : e.pname)
                .append("</c:PrimaryNameAttribute><c:SchemaName>").append(schema(e.name)).append("</c:SchemaName>");
        return sb.toString();
    }

    static String schema(String n) { return Character.toUpperCase(n.charAt(0)) + n.substring(1); }

    private void attributeMetadata(StringBuilder sb, Ent e, Attr a) {
        boolean multi = a.type.equals("MultiSelectPicklist"), ref = a.isRef();
        String meta = a.pk ? "UniqueIdentifier" : ref ? "Lookup" : a.type;
        sb.append("<c:AttributeMetadata i:type=\"c:").append(meta).append("AttributeMetadata\">").append(a.p("of").isEmpty() ? "<c:AttributeOf i:nil=\"true\"/>" : "<c:AttributeOf>" + a.p("of") + "</c:AttributeOf>").append("<c:AttributeType>").append(multi ? "Virtual" : a.type)
                .append("</c:AttributeType><c:AttributeTypeName><c:Value>").append(a.type).append("Type</c:Value></c:AttributeTypeName>")
                .append(label("c:Description", a.p("description"))).append(label("c:DisplayName", a.p("display")))
                .append("<c:EntityLogicalName>").append(e.name).append("</c:EntityLogicalName>")
                .append(managed("c:IsAuditEnabled", e.flag("audit"), true, "canmodifyauditsettings"))
                .append("<c:IsCustomAttribute>").append(a.name.startsWith("new_")).append("</c:IsCustomAttribute>")
                .append(managed("c:IsCustomizable", true, true, "iscustomizable"))
                .append("<c:IsPrimaryId>").append(a.pk).append("</c:IsPrimaryId><c:IsPrimaryName>").append(a.primaryName).append("</c:IsPrimaryName>")
                .append("<c:IsValidForCreate>").append(!a.ro()).append("</c:IsValidForCreate><c:IsValidForRead>true</c:IsValidForRead><c:IsValidForUpdate>")
                .append(!a.ro() && !a.pk).append("</c:IsValidForUpdate><c:LogicalName>").append(a.name).append("</c:LogicalName>")
                .append("<c:RequiredLevel><a:CanBeChanged>true</a:CanBeChanged><a:ManagedPropertyLogicalName>canmodifyrequirementlevelsettings</a:ManagedPropertyLogicalName><a:Value>")
                .append(a.pk ? "SystemRequired" : a.p("required").replaceFirst("^$", "None")).append("</a:Value></c:RequiredLevel><c:SchemaName>").append(schema(a.name)).append("</c:SchemaName>");
        if (!a.p("maxlength").isEmpty()) sb.append("<c:Format>Text</c:Format><c:MaxLength>").append(a.p("maxlength")).append("</c:MaxLength>");
        if (!a.p("max").isEmpty()) sb.append("<c:MaxValue>").append(a.p("max")).append("</c:MaxValue><c:MinValue>").append(a.p("min")).append("</c:MinValue>");
        if (!a.p("precision").isEmpty()) sb.append("<c:Precision>").append(a.p("precision")).append("</c:Precision>");
        if (a.type.equals("Money")) sb.append("<c:PrecisionSource>2</c:PrecisionSource>");
        if (a.type.equals("DateTime")) sb.append("<c:DateTimeBehavior><a:Value>").append(a.p("format").equals("DateOnly") ? "DateOnly" : "UserLocal")
                .append("</a:Value></c:DateTimeBehavior><c:Format>").append(a.p("format").equals("DateOnly") ? "DateOnly" : "DateAndTime").append("</c:Format>");
        if (a.type.equals("Boolean")) {
            sb.append("<c:OptionSet i:type=\"c:BooleanOptionSetMetadata\"><c:IsGlobal>false</c:IsGlobal><c:Name>").append(e.name).append('_').append(a.name)
                    .append("</c:Name><c:OptionSetType>Boolean</c:OptionSetType><c:FalseOption>").append(label("c:Label", formatted(a, "false")))
                    .append("<c:Value>0</c:Value></c:FalseOption><c:TrueOption>").append(label("c:Label", formatted(a, "true"))).append("<c:Value>1</c:Value></c:TrueOption></c:OptionSet>");
        }
        else if (a.isOption()) optionSet(sb, "c:OptionSet", e.name + "_" + a.name, a);
        if (ref) {
            sb.append("<c:Targets>");
            for (String t : a.targets()) sb.append("<r:string>").append(t).append("</r:string>");
            sb.append("</c:Targets>");
        }
        sb.append("</c:AttributeMetadata>");
    }

    static void optionSet(StringBuilder sb, String tag, String localName, Attr a) {
        boolean global = !a.p("optionset").isEmpty();
        String type = a.type.equals("State") || a.type.equals("Status") ? a.type : "Picklist";
        sb.append("<").append(tag).append(" i:type=\"c:OptionSetMetadata\">").append(label("c:Description", a.p("description"))).append(label("c:DisplayName", a.p("display")))
                .append("<c:IsGlobal>").append(global).append("</c:IsGlobal><c:Name>").append(global ? a.p("optionset") : localName)
                .append("</c:Name><c:OptionSetType>").append(type).append("</c:OptionSetType><c:Options>");
        for (String[] o : a.options) {
            sb.append(type.equals("Picklist") ? "<c:OptionMetadata>" : "<c:OptionMetadata i:type=\"c:" + type + "OptionMetadata\">").append(label("c:Label", o[1]))
                    .append("<c:Value>").append(o[0]).append("</c:Value>");
            if (type.equals("Status")) sb.append("<c:State>").append(o[2]).append("</c:State>");
            if (type.equals("State")) sb.append("<c:DefaultStatus>").append(o[2]).append("</c:DefaultStatus>");
            sb.append("</c:OptionMetadata>");
        }
        sb.append("</c:Options></").append(tag).append(">");
    }

    // ---------- changes ----------

    /** Sets one attribute of a record from a request value element (typed as the client sends it). */
    void set(Ent e, Map<String, String> rec, String attrName, Element ve) throws Fault {
        Attr a = attr(e, attrName);
        if (a.pk && !nil(ve) && id(ve.getTextContent()).equals(id(rec.get(a.name)))) { // the record's own id, sent again
            return;
        }
        if (a.pk || a.ro()) {
            throw new Fault(E_BAD, "The attribute '" + a.name + "' of '" + e.name + "' is not valid for update.");
        }
        String v = null;
        if (!nil(ve)) {
            String t = itype(ve);
            if (a.isRef()) {
                String rid = text(ve, "Id");
                String rl = text(ve, "LogicalName");
                if (rid != null && !rid.isEmpty()) {
                    if (rl == null || rl.isEmpty()) {
                        rl = a.targets().get(0);
                    }
                    if (!a.targets().contains(rl.toLowerCase())) {
                        throw new Fault(E_BAD, "The entity '" + rl + "' is not a valid target of '" + a.name + "'.");
                    }
                    record(rl, rid);
                    v = rl.toLowerCase() + ":" + id(rid);
                }
            }
            else if (a.type.equals("MultiSelectPicklist")) {
                StringJoiner j = new StringJoiner(",");
                NodeList l = ve.getElementsByTagNameNS("*", "Value");
                for (int i = 0; i < l.getLength(); i++) {
                    j.add(l.item(i).getTextContent().trim());
                }
                v = j.length() == 0 ? null : j.toString();
            }
            else {
                v = t.equals("Money") || t.equals("OptionSetValue") ? text(ve, "Value") : ve.getTextContent().trim();
            }
            try {
                if (v != null && a.kind().equals("N")) {
                    new BigDecimal(v);
                }
                if (v != null && a.kind().equals("D")) {
                    instant(v);
                }
            } catch (RuntimeException ex) {
                throw new Fault(E_BAD, "The value '" + v + "' of '" + a.name + "' is not valid for its type " + a.type + ".");
            }
            if (v != null && a.isOption()) {
                for (String s : v.split(",")) {
                    if (a.label(s.trim()) == null) {
                        throw new Fault(E_BAD, "A validation error occurred. The value " + s + " of '" + a.name + "' on record of type '"
                                + e.name + "' is outside the valid range.");
                    }
                }
            }
            if (v != null && a.kind().equals("B")) {
                v = String.valueOf(bool(v));
            }
        }
        if (v == null) {
            rec.remove(a.name);
        } else {
            rec.put(a.name, v);
        }
    }

    void touch(Ent e, Map<String, String> rec) {
        if (e.attrs.containsKey("modifiedon")) {
            rec.put("modifiedon", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        }
    }

    /** Update: an Entity element (Attributes, Id, LogicalName). All values are checked before any is set. */
    void update(Element target) throws Fault {
        Ent e = ent(text(target, "LogicalName"));
        Map<String, String> rec = record(e.name, text(target, "Id"));
        Map<String, String> copy = new HashMap<>(rec);
        for (Element kv : kids(kid(target, "Attributes"), null)) {
            set(e, copy, text(kv, "key"), kid(kv, "value"));
        }
        rec.clear();
        rec.putAll(copy);
        touch(e, rec);
    }

    /** SetState and the close requests; a status of -1 means the default status of the state. */
    void setState(String entity, String recordId, String state, String status, String expectStates) throws Fault {
        Ent e = ent(entity);
        Map<String, String> rec = record(e.name, recordId);
        Attr sc = attr(e, "statecode");
        Attr st = attr(e, "statuscode");
        for (String[] o : st.options) {
            if (state == null && o[0].equals(status)) {
                state = o[2];
            }
        }
        if (sc.label(state) == null) {
            throw new Fault(E_STATE, state + " is not a valid state code on " + e.name + ".");
        }
        if ("-1".equals(status)) {
            for (String[] o : sc.options) {
                if (o[0].equals(state)) {
                    status = o[2];
                }
            }
        }
        boolean ok = false;
        for (String[] o : st.options) {
            ok |= o[0].equals(status) && o[2].equals(state);
        }
        if (!ok || expectStates != null && !Arrays.asList(expectStates.split(",")).contains(state)) {
            throw new Fault(E_STATE, status + " is not a valid status code for state code " + e.name + "State." + sc.label(state)
                    + " on " + e.name + " with Id " + recordId + ".");
        }
        rec.put("statecode", state);
        rec.put("statuscode", status);
        touch(e, rec);
    }

    /** Assign: the owner of the target becomes the assignee (a systemuser or team that exists). */
    void assign(String entity, String recordId, String assigneeEntity, String assigneeId) throws Fault {
        Ent e = ent(entity);
        Map<String, String> rec = record(e.name, recordId);
        Attr owner = attr(e, "ownerid");
        if (assigneeEntity == null || !owner.targets().contains(assigneeEntity.toLowerCase())) {
            throw new Fault(E_BAD, "The assignee must be one of " + owner.p("targets") + ".");
        }
        record(assigneeEntity, assigneeId);
        rec.put("ownerid", assigneeEntity.toLowerCase() + ":" + id(assigneeId));
        touch(e, rec);
    }

    /** UpdateEntity: IsAuditEnabled / IsArchivalEnabled values of the posted EntityMetadata, where they can be changed. */
    void updateEntity(Element meta) throws Fault {
        Ent e = ent(text(meta, "LogicalName"));
        for (String p : new String[] {"IsAuditEnabled", "IsArchivalEnabled"}) {
            String flag = p.substring(2).toLowerCase().replace("enabled", ""); // audit, archival (and auditchangeable, ...)
            String v = text(kid(meta, p), "Value");
            if (v == null || bool(v) == e.flag(flag)) {
                continue;
            }
            if (!e.flag(flag + "changeable")) {
                throw new Fault(E_BAD, "The property " + p + " of entity " + e.name + " can't be changed.");
            }
            e.x.setAttribute(flag, String.valueOf(bool(v)));
        }
    }

    // ---------- QueryExpression -> fetch ----------

    private static final Map<String, String> QE_OPS = Map.of("equal", "eq", "notequal", "ne", "greaterthan", "gt", "greaterequal", "ge",
            "lessthan", "lt", "lessequal", "le"); // the other operators are their fetch names in CamelCase (NotNull = not-null)

    /** The equivalent fetch element of a QueryExpression (ColumnSet, Criteria, EntityName, Orders, PageInfo; read by local names). */
    static Element qeToFetch(Element qe) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element f = d.createElement("fetch");
        Element e = d.createElement("entity");
        d.appendChild(f).appendChild(e);
        Element pi = kid(qe, "PageInfo");
        f.setAttribute("count", text(pi, "Count"));
        f.setAttribute("page", text(pi, "PageNumber"));
        f.setAttribute("distinct", String.valueOf(text(qe, "Distinct")));
        e.setAttribute("name", text(qe, "EntityName"));
        Element cs = kid(qe, "ColumnSet");
        if ("true".equalsIgnoreCase(text(cs, "AllColumns"))) {
            e.appendChild(d.createElement("all-attributes"));
        }
        for (Element n : kids(kid(cs, "Columns"), null)) {
            ((Element) e.appendChild(d.createElement("attribute"))).setAttribute("name", n.getTextContent().trim());
        }
        Element crit = kid(qe, "Criteria");
        if (crit != null) {
            e.appendChild(qeFilter(crit, d));
        }
        for (Element o : kids(kid(qe, "Orders"), "OrderExpression")) {
            Element oe = (Element) e.appendChild(d.createElement("order"));
            oe.setAttribute("attribute", text(o, "AttributeName"));
            oe.setAttribute("descending", String.valueOf("Descending".equals(text(o, "OrderType"))));
        }
        return f;
    }

    /** Criteria or a FilterExpression: its FilterOperator, Conditions and Filters. */
    private static Element qeFilter(Element src, Document d) {
        Element out = d.createElement("filter");
        out.setAttribute("type", "or".equalsIgnoreCase(text(src, "FilterOperator")) ? "or" : "and");
        for (Element ce : kids(kid(src, "Conditions"), "ConditionExpression")) {
            out.appendChild(qeCondition(ce, d));
        }
        Element filters = kid(src, "Filters");
        if (filters != null) {
            qeFilterList(filters, out, d);
        }
        return out;
    }

    /** A Filters list: FilterExpression items, or a FilterOperator followed by a nested Filters list (a group). */
    private static void qeFilterList(Element list, Element out, Document d) {
        String op = null;
        for (Element c : kids(list, null)) {
            String n = ln(c);
            if (n.equals("FilterExpression")) {
                out.appendChild(qeFilter(c, d));
            } else if (n.equals("FilterOperator")) {
                op = c.getTextContent().trim();
            } else if (n.equals("Filters")) {
                Element g = (Element) out.appendChild(d.createElement("filter"));
                g.setAttribute("type", "or".equalsIgnoreCase(op) ? "or" : "and");
                qeFilterList(c, g, d);
            }
        }
    }

    private static Element qeCondition(Element ce, Document d) {
        Element c = d.createElement("condition");
        c.setAttribute("attribute", text(ce, "AttributeName"));
        String op = text(ce, "Operator");
        c.setAttribute("operator", QE_OPS.getOrDefault(op.toLowerCase(), op.replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase()));
        for (Element v : kids(kid(ce, "Values"), null)) {
            c.appendChild(d.createElement("value")).setTextContent(v.getTextContent().trim());
        }
        return c;
    }
}
