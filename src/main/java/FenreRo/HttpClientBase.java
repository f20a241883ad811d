package FenreRo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain HTTP client (java.net.HttpURLConnection): request method, headers and body, and
 * the status, headers, cookies and body of the answer.
 */
class HttpClientBase {
    protected final byte[] emptyBytes = new byte[0];
    /** The request line and headers last sent. */
    protected byte[] requestHeaders;
    /** The request body last sent. */
    protected ByteArrayOutputStream requestBody = new ByteArrayOutputStream();

    protected final Object owner;
    protected final Object options;
    private byte[] postData;
    private int requestMethod;
    private String charset = "utf-8";
    private String authorization;
    private String contentType;
    private boolean keepAlive;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    private int status;
    private String statusLine = "";
    private String responseHeaders = "";
    private byte[] responseBody = new byte[0];
    private final List<HttpCookie> cookies = new ArrayList<HttpCookie>();

    HttpClientBase(Object owner, Object options) {
        this.owner = owner;
        this.options = options;
    }

    /** Answers a read or write of a named property; the base knows none. */
    protected String handleProperty(PropertyRequest request) throws DataWindowException {
        throw request.unknown();
    }

    public void setKeepAlive(boolean value) {
        keepAlive = value;
    }

    public void setPostData(byte[] data) {
        postData = data;
    }

    /** 0 = GET, 1 = POST. */
    public void setRequestMethod(int method) {
        requestMethod = method;
    }

    public void setCharset(String value) {
        charset = value;
    }

    public void setAuthorization(String value) {
        authorization = value;
    }

    public void setContentType(String value) {
        contentType = value;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Sends the request to the URL and reads the answer (whatever its status). */
    public void sendRequest(String url) {
        cookies.clear();
        String method = requestMethod == 1 ? "POST" : "GET";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method);
            con.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
            if (!StringUtils.isEmpty(contentType)) {
                con.setRequestProperty("Content-Type", contentType);
            }
            if (!StringUtils.isEmpty(authorization)) {
                con.setRequestProperty("Authorization", authorization);
            }
            for (Map.Entry<String, String> h : headers.entrySet()) {
                con.setRequestProperty(h.getKey(), h.getValue());
            }
            StringBuilder sent = new StringBuilder(method).append(' ').append(url).append("\r\n");
            for (Map.Entry<String, List<String>> h : con.getRequestProperties().entrySet()) {
                sent.append(h.getKey()).append(": ").append(String.join(", ", h.getValue())).append("\r\n");
            }
            requestHeaders = sent.toString().getBytes(charset);
            requestBody.reset();
            if (requestMethod == 1) {
                byte[] data = postData == null ? emptyBytes : postData;
                requestBody.write(data);
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(data);
                }
            }
            status = con.getResponseCode();
            statusLine = con.getHeaderField(0) == null ? "HTTP " + status : con.getHeaderField(0);
            StringBuilder received = new StringBuilder();
            for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
                if (h.getKey() == null) {
                    continue;
                }
                received.append(h.getKey()).append(": ").append(String.join(", ", h.getValue())).append("\r\n");
                if (h.getKey().equalsIgnoreCase("Set-Cookie")) {
                    for (String c : h.getValue()) {
                        cookies.addAll(HttpCookie.parse(c));
                    }
                }
            }
            responseHeaders = received.toString();
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            try {
                responseBody = in == null ? emptyBytes : in.readAllBytes();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new DataWindowException(-1, "The request to " + url + " failed: " + e.getMessage());
        }
    }

    public int getStatus() {
        return status;
    }

    public String getStatusLine() {
        return statusLine;
    }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public int getCookieCount() {
        return cookies.size();
    }

    public HttpCookie getCookie(int index) {
        return cookies.get(index);
    }
}
