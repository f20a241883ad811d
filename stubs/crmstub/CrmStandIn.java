package crmstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import static crmstub.CrmData.*;

/**
 * Stand-in for the Microsoft Dynamics CRM Organization service (SOAP 1.1, 2011 endpoint) and its sign-in service: an HTTP
 * server on 127.0.0.1 answering from the records of stubs/crmstub/crm-data.xml (see CrmData). Start:
 * {@code java -cp target/classes crmstub.CrmStandIn [port] [dataFile] [user] [password]} (port 0 = a free port);
 * from a test: {@code CrmStandIn s = CrmStandIn.start(0, dataFile, user, password); s.url(); s.stop();}
 * <ul>
 * <li>POST {url}/XRMServices/2011/Organization.svc: the first Body element is the operation: RetrieveMultiple, or Execute
 * (RetrieveMultiple, RetrieveEntity, RetrieveAllEntities, RetrieveAllOptionSets, RetrieveVersion, Update, SetState,
 * WinOpportunity, LoseOpportunity, CloseIncident, CloseQuote, Assign, UpdateEntity, ExecuteMultiple). Faults: HTTP 500,
 * faultstring plus detail/OrganizationServiceFault/ErrorCode and Message.</li>
 * <li>Sign-in (this stand-in's plain exchange): POST {url}/signin, form body {@code user=..&password=..}; answer
 * {@code <SignInResponse><Token>..</Token><Expires>ISO</Expires></SignInResponse>}; a wrong user/password gets HTTP 401
 * with a SOAP fault. Started with a user, the Organization service needs an unexpired token as
 * {@code Authorization: Bearer <token>}, else it faults "The security context token is expired or is not valid".
 * Started without a user: no sign-in needed, any user gets a token.</li>
 * <li>POST {url}/_vti_bin/idcrl.svc/ with {@code Authorization: BPOSIDCRL t=<token>}: 200 with
 * {@code Set-Cookie: SPOIDCRL=..; path=/; HttpOnly} for a token issued here, else 401.</li>
 * </ul>
 */
public final class CrmStandIn {
    private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICES = "http://schemas.microsoft.com/xrm/2011/Contracts/Services";
    private static final String NS = " xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\""
                    + " xmlns:c=\"http://schemas.microsoft.com/xrm/2011/Metadata\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\""
                    + " xmlns:e=\"http://schemas.microsoft.com/xrm/2012/Contracts\" xmlns:f=\"http://schemas.microsoft.com/xrm/9.0/Contracts\""
                    + " xmlns:g=\"http://schemas.microsoft.com/2003/10/Serialization/\" xmlns:r=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\""
                    + " xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"";
    // close request: close entity, its reference to the closed record, the states it may close to
    private static final Map<String, String> CLOSE = Map.of("WinOpportunity", "opportunityclose opportunityid 1",
            "LoseOpportunity", "opportunityclose opportunityid 2", "CloseIncident", "incidentresolution incidentid 1", "CloseQuote", "quoteclose quoteid 2,3");
    private static final String BAD_TOKEN = "The security context token is expired or is not valid";

    private final HttpServer http;
    private final CrmData data;
    private final String user;
    private final String password;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private volatile long tokenSeconds = 3600;

    private CrmStandIn(HttpServer http, CrmData data, String user, String password) {
        this.http = http;
        this.data = data;
        this.user = user == null || user.isEmpty() ? null : user;
        this.password = password == null ? "" : password;
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port); user null = no sign-in needed. */
    public static CrmStandIn start(int port, Path dataFile, String user, String password) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CrmStandIn s = new CrmStandIn(http, CrmData.load(dataFile), user, password);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Lifetime of the tokens issued from now on, in seconds. */
    public void setTokenLifetime(long seconds) { tokenSeconds = seconds; }

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "8555";
        String file = args.length > 1 ? args[1] : "stubs/crmstub/crm-data.xml";
        String u = args.length > 2 ? args[2] : null;
        String p = args.length > 3 ? args[3] : null;
        CrmStandIn s = start(Integer.parseInt(port), Paths.get(file), u, p);
        System.out.println("CRM stand-in at " + s.url() + "/XRMServices/2011/Organization.svc (sign-in " + s.url() + "/signin"
                + (s.user == null ? ", no sign-in needed)" : ", user " + s.user + ")"));
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().toLowerCase();
            if (path.equals("/signin")) {
                signIn(ex, new String(body, StandardCharsets.UTF_8));
            } else if (path.startsWith("/_vti_bin/idcrl.svc")) {
                idcrl(ex);
            } else if (path.startsWith("/xrmservices/2011/organization.svc")) {
                organization(ex, body);
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private static void soap(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/xml", "<s:Envelope xmlns:s=\"" + SOAP11 + "\"" + NS + "><s:Body>" + body + "</s:Body></s:Envelope>");
    }

    private static void fault(HttpExchange ex, int status, int code, String message) throws IOException {
        String detail = "<a:OrganizationServiceFault>" + faultFields(code, message) + "</a:OrganizationServiceFault>";
        soap(ex, status, "<s:Fault><faultcode>s:Client</faultcode><faultstring xml:lang=\"en-US\">" + x(message)
                + "</faultstring><detail>" + detail + "</detail></s:Fault>");
    }

    private static String faultFields(int code, String message) {
        return "<a:ErrorCode>" + code + "</a:ErrorCode><a:Message>" + x(message) + "</a:Message>";
    }

    // ---------- sign-in ----------

    private void signIn(HttpExchange ex, String form) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        if (user != null && !(user.equalsIgnoreCase(f.get("user")) && password.equals(f.get("password")))) {
            fault(ex, 401, E_BAD, "The user name or password is incorrect.");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        Instant expires = Instant.now().truncatedTo(ChronoUnit.MILLIS).plusSeconds(tokenSeconds);
        tokens.put(token, expires.toEpochMilli());
        send(ex, 200, "text/xml", "<SignInResponse><Token>" + token + "</Token><Expires>" + expires + "</Expires></SignInResponse>");
    }

    private boolean valid(String token) {
        Long exp = token == null ? null : tokens.get(token);
        return exp != null && exp > System.currentTimeMillis();
    }

    private static String authToken(HttpExchange ex) {
        String a = ex.getRequestHeaders().getFirst("Authorization");
        if (a == null) return null;
        a = a.substring(a.indexOf(' ') + 1).trim();
        return a.startsWith("t=") ? a.substring(2) : a;
    }

    private void idcrl(HttpExchange ex) throws IOException {
        String t = authToken(ex);
        if (!valid(t)) {
            send(ex, 401, "text/plain", "The token is not valid.");
            return;
        }
        String cookie = Base64.getEncoder().encodeToString(("SPOIDCRL|" + tokens.get(t) + "|" + t).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().add("Set-Cookie", "SPOIDCRL=" + cookie + "; path=/; HttpOnly");
        send(ex, 200, "text/plain", "");
    }

    // ---------- Organization service ----------

    private void organization(HttpExchange ex, byte[] body) throws IOException {
        if (user != null && !valid(authToken(ex))) {
            fault(ex, 500, -2147180286, BAD_TOKEN);
            return;
        }
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            String answer;
            synchronized (data) {
                answer = operation(kid(kid(env, "Body"), null));
            }
            soap(ex, 200, answer);
        } catch (Fault e) {
            fault(ex, 500, e.code, e.getMessage());
        } catch (Exception e) {
            fault(ex, 500, E_BAD, "The request is not valid: " + e);
        }
    }

    private String operation(Element op) throws Exception {
        switch (ln(op)) {
            case "Execute": {
                String[] r = execute(kid(op, "request"));
                return "<ExecuteResponse xmlns=\"" + SERVICES + "\"><ExecuteResult i:type=\"a:" + r[0] + "Response\">" + r[1]
                        + "</ExecuteResult></ExecuteResponse>";
            }
            case "RetrieveMultiple":
                return "<RetrieveMultipleResponse xmlns=\"" + SERVICES + "\"><RetrieveMultipleResult>" + data.retrieve(kid(op, "query"))
                        + "</RetrieveMultipleResult></RetrieveMultipleResponse>";
            default:
                throw new Fault(E_BAD, "The operation '" + ln(op) + "' is not supported.");
        }
    }

    private static String kv(String key, String value) {
        return "<a:KeyValuePairOfstringanyType><b:key>" + key + "</b:key>" + value + "</a:KeyValuePairOfstringanyType>";
    }

    private static String[] ref(Element v) {
        return new String[] {text(v, "LogicalName"), text(v, "Id")};
    }

    /** One organization request: {name, "<a:ResponseName>..</a:ResponseName><a:Results>..</a:Results>"}. */
    private String[] execute(Element req) throws Exception {
        String name = text(req, "RequestName");
        Map<String, Element> p = new HashMap<>();
        for (Element kvp : kids(kid(req, "Parameters"), null)) {
            p.put(text(kvp, "key").toLowerCase(), kid(kvp, "value"));
        }
        StringBuilder res = new StringBuilder();
        switch (name) {
            case "RetrieveMultiple":
                res.append(kv("EntityCollection", "<b:value i:type=\"a:EntityCollection\">" + data.retrieve(p.get("query")) + "</b:value>"));
                break;
            case "RetrieveEntity": {
                String ln = str(p.get("logicalname"));
                Ent e = data.ents.get(ln.toLowerCase());
                if (e == null) {
                    throw new Fault(E_NO_ENTITY, "Could not find entity with name '" + ln + "'.");
                }
                String meta = data.entityMetadata(e, str(p.get("entityfilters")));
                res.append(kv("EntityMetadata", "<b:value i:type=\"c:EntityMetadata\">" + meta + "</b:value>"));
                break;
            }
            case "RetrieveAllEntities": {
                StringBuilder sb = new StringBuilder();
                for (Ent e : data.ents.values()) {
                    sb.append("<c:EntityMetadata>").append(data.entityMetadata(e, str(p.get("entityfilters")))).append("</c:EntityMetadata>");
                }
                res.append(kv("EntityMetadata", "<b:value i:type=\"c:ArrayOfEntityMetadata\">" + sb + "</b:value>"));
                break;
            }
            case "RetrieveAllOptionSets": {
                StringBuilder sb = new StringBuilder();
                for (CrmData.Attr a : data.optionSets.values()) {
                    optionSet(sb, "c:OptionSetMetadataBase", a.name, a);
                }
                res.append(kv("OptionSetMetadata", "<b:value i:type=\"c:ArrayOfOptionSetMetadataBase\">" + sb + "</b:value>"));
                break;
            }
            case "RetrieveVersion":
                res.append(kv("Version", "<b:value i:type=\"d:string\">" + x(data.version) + "</b:value>"));
                break;
            case "Update":
                data.update(p.get("target"));
                break;
            case "SetState": {
                String[] m = ref(p.get("entitymoniker"));
                data.setState(m[0], m[1], text(p.get("state"), "Value"), text(p.get("status"), "Value"), null);
                break;
            }
            case "WinOpportunity": case "LoseOpportunity": case "CloseIncident": case "CloseQuote": {
                String[] c = CLOSE.get(name).split(" ");
                Element v = null;
                for (Element kvp : kids(kid(p.get(c[0]), "Attributes"), null)) {
                    if (c[1].equals(text(kvp, "key"))) {
                        v = kid(kvp, "value");
                    }
                }
                String[] m = ref(v);
                data.setState(m[0], m[1], null, text(p.get("status"), "Value"), c[2]);
                break;
            }
            case "Assign": {
                String[] t = ref(p.get("target"));
                String[] a = ref(p.get("assignee"));
                data.assign(t[0], t[1], a[0], a[1]);
                break;
            }
            case "UpdateEntity":
                data.updateEntity(p.get("entity"));
                break;
            case "ExecuteMultiple":
                res.append(executeMultiple(p));
                break;
            default:
                throw new Fault(E_BAD, "Unrecognized request name: " + name);
        }
        return new String[] {name, "<a:ResponseName>" + name + "</a:ResponseName><a:Results>" + res + "</a:Results>"};
    }

    private static String str(Element e) { return e == null ? null : e.getTextContent().trim(); }

    /** A response item per request, going on after a fault (the project sends ContinueOnError and ReturnResponses true). */
    private String executeMultiple(Map<String, Element> p) throws Exception {
        StringBuilder items = new StringBuilder();
        boolean faulted = false;
        int i = 0;
        for (Element r : kids(p.get("requests"), null)) {
            items.append("<e:ExecuteMultipleResponseItem>");
            try {
                String[] res = execute(r);
                items.append("<e:Fault i:nil=\"true\"/><e:RequestIndex>").append(i).append("</e:RequestIndex><e:Response i:type=\"a:")
                        .append(res[0]).append("Response\">").append(res[1]).append("</e:Response>");
            } catch (Fault f) {
                faulted = true;
                items.append("<e:Fault>").append(faultFields(f.code, f.getMessage())).append("</e:Fault><e:RequestIndex>").append(i)
                        .append("</e:RequestIndex><e:Response i:nil=\"true\"/>");
            }
            items.append("</e:ExecuteMultipleResponseItem>");
            i++;
        }
        return kv("IsFaulted", "<b:value i:type=\"d:boolean\">" + faulted + "</b:value>")
                + kv("Responses", "<b:value i:type=\"e:ExecuteMultipleResponseItemCollection\">" + items + "</b:value>");
    }
}
