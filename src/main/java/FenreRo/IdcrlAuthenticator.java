package FenreRo;

import java.util.Vector;

public class IdcrlAuthenticator extends HttpClientBase implements HttpEventListener {
    private int maxAttempts = 5;
    private String appUrn = "";
    private String serviceUrl = "";
    private String username = "";
    private String password = "";
    private String tenantId = "";
    private String clientId = "";
    private String resource = "";
    private String locale = "";
    private int assertionCount;
    private Vector pendingRequests;
    private AudienceList audienceList = new AudienceList();
    private String accountName = "";
    private String domain = "";
    private String nonce = "";
    private String userRealm = "";
    private String assertionToken = "";
    private String samlToken = "";
    private RequestBuilder requestBuilder;
    private ValueSource session;
    private boolean decryptAssertion;
    private String ssoDomain;
    private StringBuffer rawRequestLog;
    private StringBuffer rawResponseLog;
    private String claimNameUri = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/name";
    private String assertionXPath = "/Assertion";
    private String encryptedAssertionXPath = "/EncryptedAssertion";
    private String idcrlType = "";
    private String idcrlEndpoint = "";
    private String idcrlRootDomain = "";
    private String idcrlPolicy = "";

    public IdcrlAuthenticator(Object owner, Object options) {
        super(owner, options);
        this.requestBuilder = new RequestBuilder(this, options);
        this.requestBuilder.setEnabled(true);
        this.session = (ValueSource)owner;
        this.pendingRequests = new Vector();
        this.assertionCount = 0;
        this.setKeepAlive(true);
    }

    public String getAppUrn() {
        return this.appUrn;
    }

    public String getUserRealm() {
        return this.userRealm;
    }

    public void setUserRealm(String userRealm) {
        this.userRealm = userRealm;
    }

    @Override
    protected String handleProperty(PropertyRequest request) throws DataWindowException {
        if (request.isNamed("DecryptAssertion")) {
            if (request.isGet()) {
                return this.decryptAssertion + "";
            }

            this.decryptAssertion = request.getBoolean();
        } else if (request.isNamed("RawRequest")) {
            if (request.isGet()) {
                return this.rawRequestLog == null ? "" : this.rawRequestLog.toString();
            }
        } else if (request.isNamed("RawResponse")) {
            if (request.isGet()) {
                return this.rawResponseLog == null ? "" : this.rawResponseLog.toString();
            }
        } else if (request.isNamed("UserRealm")) {
            if (request.isGet()) {
                return this.getUserRealm() + "";
            }

            this.setUserRealm(request.getString());
        } else if (request.isNamed("SSODomain")) {
            if (request.isGet()) {
                return this.ssoDomain;
            }

            this.ssoDomain = request.getString();
        } else if (request.isNamed("IDCRL_Type")) {
            if (request.isGet()) {
                return this.idcrlType + "";
            }
        } else if (request.isNamed("IDCRL_EndPoint")) {
            if (request.isGet()) {
                return this.idcrlEndpoint + "";
            }
        } else if (request.isNamed("IDCRL_RootDomain")) {
            if (request.isGet()) {
                return this.idcrlRootDomain + "";
            }
        } else if (request.isNamed("IDCRL_Policy")) {
            if (request.isGet()) {
                return this.idcrlPolicy + "";
            }
        } else if (request.isNamed("SPOnlineCookie")) {
            return this.requestSpOnlineCookie();
        } else if (request.isNamed("AppURN")) {
            if (request.isGet()) return this.appUrn;
            this.appUrn = request.getString();
        } else if (request.isNamed("SAMLToken")) {
            if (request.isGet()) return this.samlToken;
            this.samlToken = request.getString();
        } else if (request.isNamed("AssertionXPath")) {
            if (request.isGet()) {
                return this.assertionXPath;
            }

            this.assertionXPath = request.getString();
        } else if (request.isNamed("EncryptedAssertionXPath")) {
            if (request.isGet()) {
                return this.encryptedAssertionXPath;
            }

            this.encryptedAssertionXPath = request.getString();
        } else {
            if (request.isNamed("AssertionAudienceCount") && request.isGet()) {
                return this.audienceList.getCount() + "";
            }

            if (request.isNamed("AssertionAudienceValue") && request.isGet()) {
                return this.audienceList.getValue(request.getIndex());
            }

            return super.handleProperty(request);
        }

        return "";
    }

    public String getSamlToken() {
        return this.samlToken;
    }

    private String requestSpOnlineCookie() {
        String cookie = "";
        String baseUrl = this.getAppUrn();
        if (StringUtil.isEmpty(baseUrl)) {
            throw new DataWindowException(602, "Application URN must be set.");
        }
        else {
        	String endpointPath = this.idcrlEndpoint;
	        if (StringUtil.isEmpty(endpointPath)) endpointPath = "/_vti_bin/idcrl.svc/";
	    	
	        String token = this.getSamlToken();
	        // Keep only the text inside a BinarySecurityToken element.
	        if (token.startsWith("<wsse:BinarySecurityToken")) {
	            int start = token.indexOf('>');
	            int end = token.lastIndexOf("</");
	            token = token.substring(start + 1, end);
	        }

	        this.setPostData(emptyBytes);
	        this.setRequestMethod(1);
	        this.setCharset("utf-8");
	        String secType = this.idcrlType;
	        if (StringUtil.isEmpty(secType)) secType = "BPOSIDCRL";
	        this.setAuthorization(secType + " " + token);
	        this.setContentType("");
	        
	        try {
	            this.sendRequest(baseUrl + endpointPath);
	            if (this.getCookieCount() > 0) {
	                cookie = this.getCookie(0).toString();
	            }
	        } finally {
	            this.appendRawRequestLog();
	            this.appendRawResponseLog();
	        }

	        return cookie;
        }
    }

    private void appendRawRequestLog() {
        if (this.rawRequestLog == null) {
            this.rawRequestLog = new StringBuffer();
        }

        byte[] headerBytes = this.requestHeaders != null ? this.requestHeaders : this.emptyBytes;
        this.rawRequestLog.append(StringUtil.fromBytes(headerBytes));
        this.rawRequestLog.append(StringUtil.fromBytes(this.requestBody.toByteArray()));
        this.rawRequestLog.append("\r\n====================\r\n");
    }

    private void appendRawResponseLog() {
        if (this.rawResponseLog == null) {
            this.rawResponseLog = new StringBuffer();
        }

        this.rawResponseLog.append(this.getStatusLine());
        this.rawResponseLog.append("\r\n");
        this.rawResponseLog.append(this.getResponseHeaders());
        this.rawResponseLog.append("\r\n");
        this.rawResponseLog.append(StringUtil.fromBytes(this.getResponseBody()));
        this.rawResponseLog.append("\r\n====================\r\n");
    }

    @Override
    public void onPair(String prefix, String uri) {
    }

    @Override
    public void onProperty(String name, String value) {
    }

    @Override
    public void onMessage(String text) {
    }

    @Override
    public void onNotice(String text) {
    }

    @Override
    public void onItem(String uri, String localName, String qName, boolean isEmpty) {
    }

    @Override
    public void onItemEnd(String uri, String localName, String qName, boolean isEmpty) {
    }

    @Override
    public void onClose(String text) {
    }

    @Override
    public void onItemList(String name, String[] values) {
    }

    @Override
    public void onLog(String text) {
    }

    @Override
    public void onError(String text) {
    }

    @Override
    public void onWarning(String text) {
    }

    public void submitRequest(String request) {
        this.requestBuilder.submit(request);
    }

    public void setRawRequest(String value) {
        throw new DataWindowException(-1, "not supported.");
    }

    public void setRawResponse(String value) {
        throw new DataWindowException(-1, "not supported.");
    }

    public void setAccountName(String value) {
        throw new DataWindowException(-1, "not supported.");
    }

    public void setDomain(String value) {
        throw new DataWindowException(-1, "not supported.");
    }
}
