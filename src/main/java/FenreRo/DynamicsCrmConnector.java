/*
 * Loads a query, connection and parameters from an ExecuteRequest and builds one shared
 * requestProperties record that later calls read and extend, so initialize must run before most
 * instance methods. checkSession refreshes persisted session tokens through a
 * SessionPersistCommand unless one of three token-based auth schemes is in use. It then has
 * ensurePersistedInfo fill in server version, language code and pricing precision, caching each on
 * the connection so later requests skip the lookups. Write outcomes are recorded row by row in a
 * LastResultInfo table of the connection's result store. Static helpers walk FetchXml and
 * column-set XML with an XmlNavigator, rebuild attribute, order and filter fragments, and turn
 * option labels into stored values.
 */
package FenreRo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class DynamicsCrmConnector {

    public static String hashDelimiter = "#";
    public static String pipeDelimiter = "|";

    protected QueryHolder query;
    protected ExecuteRequest request = null;
    protected MetadataProvider connection;
    protected ParameterSet parameters;
    protected boolean internetFacing;
    protected String authScheme;
    /**
     * Per-request record that initialize fills and that the session, result and caller-id steps
     * keep updating. It is passed to every request.execute and request.query call made here.
     */
    protected AttributeRecord requestProperties = null;
    protected DeploymentType deploymentType;
    /**
     * Created only while still null, so a cache assigned earlier on this instance is reused by the
     * FetchXmlBuilder instead of being rebuilt.
     */
    protected MetadataCache metadataCache = null;
    protected boolean useCache;
    protected QueryContext queryBuilder = null;
    protected FetchXmlBuilder fetchXmlBuilder;

    protected ConnectionHandle connectionHandle = null;

    protected void initialize(ExecuteRequest request) throws DialectException {
        this.request = request;
        query = (QueryHolder)request.getObject("query");
        connection = (MetadataProvider)request.getObject("connection");
        parameters = (ParameterSet)request.getObject("parameters");
        // The query context is derived from the connection, so the connection has to be pulled out
        // of the request before this line.
        queryBuilder = ConnectionUtil.createQueryContext(connection);
        requestProperties = request.createRecord();
        connectionHandle = connection.getConnectionHandle();

        // The iterator key is copied only when the request carries a non-empty setting for it.
        if (!StringUtils.isEmpty(request.getSetting("iterator@key"))) {
            requestProperties.set("iterator@key",  request.getSetting("iterator@key"));
        }

        requestProperties.set(FieldNames.ENDPOINT, queryBuilder.getEndpoint());
        requestProperties.set(FieldNames.USE_CACHE, connection.getProperty(FieldNames.USE_CACHE));
        requestProperties.set(FieldNames.FORWARDED_OPTION, connection.getProperty(FieldNames.FORWARDED_OPTION));
        requestProperties.set(FieldNames.FORWARDED_SETTING, connection.getProperty(FieldNames.FORWARDED_SETTING));

        deploymentType = ConnectionUtil.getDeploymentType(connection);
        // Only the online deployment type marks the record; any other type leaves DEPLOYMENT
        // unset.
        if (deploymentType == DeploymentType.VERSION_ONLINE) {
            requestProperties.set(FieldNames.DEPLOYMENT, FieldNames.ONLINE_DEPLOYMENT);
        }
        // An explicit InternetFacingDeployment of true wins. Otherwise ConnectionUtil decides, so
        // a false or missing setting can still end up true.
        internetFacing = connection.getBoolean("InternetFacingDeployment", false);
        if (!internetFacing) {
            internetFacing = ConnectionUtil.isInternetFacing(connection);
        }

        if (metadataCache == null) {
            metadataCache = new MetadataCache(connection);
        }

        fetchXmlBuilder = new FetchXmlBuilder(connection, metadataCache);
        // Passes true as the fallback, so caching stays on when the property gives no usable
        // boolean.
        useCache = StringUtils.toBoolean(connection.getProperty(FieldNames.USE_CACHE), true);
        // Rejects the connection before any session setup when both naming modes are switched on.
        if (connection.getBoolean("useDisplayNames", false) &&
            connection.getBoolean("useSchemaNames", false)) {
            throw ErrorFactory.create("UseDisplayNames and UseSchemaNames are mutually exclusive. Only one of these can be set to True.");
        }
        authScheme = connection.getProperty("authscheme");
        ConnectionSetup.configure(this.request, connection, requestProperties);
        // Set after ConnectionSetup.configure, so the record holds 2.0 for OAuthVersion when
        // SessionHelper.apply runs below.
        requestProperties.set("OAuthVersion", "2.0");

        // enable IsCDataApp to use useCDataCallback.
        if (StringUtils.toBoolean(requestProperties.get("IsCDataApp"), false)) {
            requestProperties.set("useCDataCallback", "true");
        }

        // Session options are applied last, once every property above is in place.
        SessionHelper.apply(connection, requestProperties, SessionHelper.DEFAULT_OPTIONS);
    }

    /**
     * For the three listed auth schemes nothing is persisted here. For any other scheme, the
     * session is refreshed when no security data is stored or when the query context reports it
     * invalid for the stored expiry time. The persisted server info is ensured in every case.
     */
    protected void checkSession() throws DialectException {
        // Reads authscheme from the connection again rather than using the field set in
        // initialize.
        String authScheme = connection.getProperty("authscheme");
        if (StringUtils.equalsIgnoreCase(authScheme, "AzureAD") ||
            StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal") ||
            StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert")) {
            // skip session managment for AzureAD, Service Principal and Service Principal Certificate
        }
        else {
            String expiredTime = connection.getProperty("_persist_sessionexpiredtime");
            if (StringUtils.isEmpty(connection.getProperty("_persist_sessionsecuritydata")) ||
                    !queryBuilder.isSessionValid(requestProperties, expiredTime)) {
                persistSession(request);
            }
        }
        ensurePersistedInfo();
    }

    /**
     * Runs the persist command and copies each of the five returned session values into both
     * requestProperties and the connection, so the next checkSession on this connection sees them.
     * Empty returned values are skipped, leaving any value stored earlier in place.
     */
    private void persistSession(ExecuteRequest execRequest) throws DialectException {
        SessionPersistCommand cmd = new SessionPersistCommand(false);
        ResultHolder res = new ResultHolder();
        execRequest.execute(cmd, requestProperties, res);
        
        if (!StringUtils.isEmpty(res.values.get("_persist_sessionassertionid"))) {
            requestProperties.set(FieldNames.SESSION_ASSERTION_ID, res.values.get("_persist_sessionassertionid"));
            connection.setProperty("_persist_sessionassertionid", res.values.get("_persist_sessionassertionid"));
        }
        
        if (!StringUtils.isEmpty(res.values.get("_persist_sessionprooftoken"))) {
            requestProperties.set(FieldNames.SESSION_PROOF_TOKEN, res.values.get("_persist_sessionprooftoken"));
            connection.setProperty("_persist_sessionprooftoken", res.values.get("_persist_sessionprooftoken"));
        }
        
        if (!StringUtils.isEmpty(res.values.get("_persist_sessionsecuritydata"))) {
            requestProperties.set(FieldNames.SESSION_SECURITY_DATA, res.values.get("_persist_sessionsecuritydata"));
            connection.setProperty("_persist_sessionsecuritydata", res.values.get("_persist_sessionsecuritydata"));
        }

        if (!StringUtils.isEmpty(res.values.get("_persist_sessionexpiredtime"))) {
            requestProperties.set(FieldNames.SESSION_EXPIRED_TIME, res.values.get("_persist_sessionexpiredtime"));
            connection.setProperty("_persist_sessionexpiredtime", res.values.get("_persist_sessionexpiredtime"));
        }
        
        if (!StringUtils.isEmpty(res.values.get("_persist_sessioncrmticket"))) {
            requestProperties.set(FieldNames.SESSION_CRM_TICKET, res.values.get("_persist_sessioncrmticket"));
            connection.setProperty("_persist_sessioncrmticket", res.values.get("_persist_sessioncrmticket"));
        }
    }

    /**
     * Each value is fetched only when requestProperties lacks it. The getters first look at the
     * connection's persisted copy, so a remote call happens only when neither holds the value.
     */
    protected void ensurePersistedInfo() throws DialectException {
        if (StringUtils.isEmpty(requestProperties.get("_persist_serverversion"))) {
            String version = getServerVersion();
            requestProperties.set("_persist_serverversion", version);
        }

        if (StringUtils.isEmpty(requestProperties.get("_persist_languagecode"))) {
            String lcode = getLanguageCode();
            requestProperties.set("_persist_languagecode", lcode);
            // The language code is kept under two keys: the persisted one and languageCode.
            requestProperties.set("languageCode", lcode);
        }

        if (StringUtils.isEmpty(requestProperties.get("_persist_pricingprecision"))) {
            String precision = getPricingPrecision();
            // Precision is likewise written under two keys, PRICING_PRECISION and the persisted
            // key.
            requestProperties.set(FieldNames.PRICING_PRECISION, precision);
            requestProperties.set("_persist_pricingprecision", precision);
        }
    }

    /**
     * Maps a metadata type name, ignoring case, to a provider type name; for example money gives
     * decimal, float gives double and bigint gives long. Most names collapse to string. Unknown
     * names throw instead of defaulting.
     */
    protected String mapAttributeType(String typeName, String attribute) throws DialectException {
        String providerType = null;
        if (StringUtils.equalsIgnoreCase(typeName, "uniqueidentifier")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "picklist")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "multipicklist")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "primarykey")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "bigint")) {
            providerType = "long";
        } else if (StringUtils.equalsIgnoreCase(typeName, "money")) {
            providerType = "decimal";
        } else if (StringUtils.equalsIgnoreCase(typeName, "memo")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "virtual")) {
            // A virtual type needs the attribute argument to decide: ImageType gives varbinary,
            // CalculatedType or RollupType gives decimal, and anything else gives string.
            if (StringUtils.equalsIgnoreCase(attribute, "ImageType")) {
                providerType = "varbinary";
            }
            else {
                if (StringUtils.equalsIgnoreCase(attribute, "CalculatedType") ||
                        StringUtils.equalsIgnoreCase(attribute, "RollupType")) {
                    providerType = "decimal";
                }
                else {
                    providerType = "string";
                }
            }
        } else if (StringUtils.equalsIgnoreCase(typeName, "decimal")) {
            providerType = "decimal";
        } else if (StringUtils.equalsIgnoreCase(typeName, "float")) {
            providerType = "double";
        } else if (StringUtils.equalsIgnoreCase(typeName, "boolean")) {
            providerType = "bool";
        } else if (StringUtils.equalsIgnoreCase(typeName, "string")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "lookup")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "entityname")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "state")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "datetime")) {
            providerType = "datetime";
        } else if (StringUtils.equalsIgnoreCase(typeName, "integer")) {
            providerType = "int";
        } else if (StringUtils.equalsIgnoreCase(typeName, "owner")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "status")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "managedproperty")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "customer")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "partylist")) {
            providerType = "string";
        } else if (StringUtils.equalsIgnoreCase(typeName, "double")) {
            providerType = "double";
        } else {
            throw ErrorFactory.create("The type {0} could not be resolved.", typeName);
        }
        return providerType;
    }

    /**
     * Inserts one LastResultInfo row whose value order must match the column indexes in fields:
     * Success, ErrorStatusCode, ErrorMessage, ErrorDescription, AffectedRows, Id. A failure with
     * an empty code and message becomes false, 0, "", "", 0, id. A success becomes true, "", "",
     * "", 1, id.
     */
    protected void appendResultInfo(ExecuteRequest request, HashMap fields, String recordId, boolean success, String code, String message) throws DialectException {
        AttributeRecord record = request.createRecord();
        record.setFlag(true);
        ResultStore store = connection.getResultStore();
        Vector values = new Vector();
        values.add(success? "true" : "false");
        if (!success) {
            values.add(StringUtils.isEmpty(code) ? "0" : code);
            values.add(StringUtils.isEmpty(message) ? "" : message);
            values.add("");
            values.add("0");
        }
        else {
            values.add("");
            values.add("");
            values.add("");
            values.add("1");
        }
        values.add(recordId);
        record.setColumns(fields);
        record.setValues(values);
        try {
            store.insert("LastResultInfo", record);
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }

        // After each insert, OAuthVersion is reset to 2.0 and session options are reapplied with
        // null overrides.
        requestProperties.set("OAuthVersion", "2.0");
        SessionHelper.applyWithOverrides(connection, requestProperties, null, null, SessionHelper.DEFAULT_OPTIONS);
    }

    /**
     * Returns at least 100. An empty batchsize gives 100, the current 100 is the fallback passed
     * to toInt, a value such as 40 is raised to 100, and 250 stays 250.
     */
    protected int getBatchSize() throws DialectException {
        int size = 100;
        String batchSize = connection.getProperty("batchsize");
        if (!StringUtils.isEmpty(batchSize)) {
            size = StringUtils.toInt(batchSize, size);
            if (size < 100) {
                size = 100;
            }
        }
        return size;
    }

    /**
     * Runs the query text against the connection's local result store and wraps any store
     * exception as a DialectException.
     */
    protected AttributeRecord[] executeQuery(String query) throws DialectException {
        ResultStore store = connection.getResultStore();
        try {
            return store.select(query);
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    /**
     * Clears LastResultInfo, defines an Id VARCHAR column of length 36, then appends one row per
     * response record, in order. Only failed records carry an error code and message. Success is
     * taken as false unless the record's success value reads as true.
     */
    protected void populateResultInfo(Vector results) throws DialectException {
        ResultStore store = connection.getResultStore();
        try {
            store.clear("LastResultInfo");
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
        ColumnMapping[] columns = new ColumnMapping[1];
        columns[0] = new ColumnMapping("Id", Types.VARCHAR, 36);

        try {
            store.defineColumns(columns);
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
        HashMap fields = new HashMap();
        // Indexes 0 to 5 are handed out in this order and fix the position of each value that
        // appendResultInfo adds.
        int offset = 0;
        fields.put("Success", offset++);
        fields.put("ErrorStatusCode", offset++);
        fields.put("ErrorMessage", offset++);
        fields.put("ErrorDescription", offset++);
        fields.put("AffectedRows", offset++);
        fields.put("Id", offset++);
        for (int i = 0; i < results.size(); i++) {
            ResponseRecord res = (ResponseRecord)results.get(i);
            boolean success = false;
            String id = "";
            String code = "";
            String message = "";
            id = res.getValue("Id");
            success = StringUtils.toBoolean(res.getValue("success"), false);
            if (!success) {
                code = res.getValue("errorcode");
                message = res.getValue("errormessage");
            }

            appendResultInfo(request, fields, id, success, code, message);
        }
    }

    /**
     * Removes one outer pair of braces only when both are present: {abc} becomes abc, while {abc
     * stays unchanged.
     */
    protected String stripBraces(String s) throws DialectException {
        if (s.startsWith("{") && s.endsWith("}")) {
            s = s.substring(1, s.length() - 1);
        }

        return s;
    }

    /**
     * Returns the persisted version when the connection has one. Otherwise it sends the query
     * context's server-version request and throws with the returned code and message unless
     * success equals true, ignoring case. On success it persists the version on the connection.
     */
    private String getServerVersion() throws DialectException {
        String serverVersion = connection.getProperty("_persist_serverversion");
        if (StringUtils.isEmpty(serverVersion)) {
            ResultHolder res = new ResultHolder();
            request.execute(queryBuilder.getServerVersionRequest(), requestProperties, res);
            if (!StringUtils.equalsIgnoreCase(res.values.get("success"), "true")) {
                String code = res.values.get("errorcode");
                String message = res.values.get("errormessage");
                throw ExceptionWrapper.wrap(new ServiceFault.Builder().
                        message("Failed to obtain server version, error code: {0}, error message: {1}.", code, message).
                        build());
            }

            serverVersion = res.values.get("serverversion");
            connection.setProperty("_persist_serverversion", serverVersion);
        }

        return serverVersion;
    }

    /**
     * Uses the persisted code if present, else the languageCode property. Only the value auto
     * triggers a settings query, whose first row supplies the code, with 2 when that field is
     * empty. The result is persisted on the connection so later calls skip all of this.
     */
    private String getLanguageCode() throws DialectException {
        String lcode = connection.getProperty("_persist_languagecode");
        if (StringUtils.isEmpty(lcode)) {
            lcode = connection.getProperty("languageCode");
            if (StringUtils.equalsIgnoreCase(lcode, "auto")) {
                AttributeRecord[] res = request.query(queryBuilder.getSettingsQuery(), requestProperties);
                if (res != null) {
                    lcode = StringUtils.defaultIfEmpty(res[0].get("languageCode"), "2");
                }
            }

            connection.setProperty("_persist_languagecode", lcode);
        }

        return lcode;
    }

    /**
     * Same flow as getLanguageCode, but reads DefaultPrecision and the settings row's
     * pricingdecimalprecision, again with 2 when that field is empty. Here auto is matched by
     * lowercasing the property.
     */
    private String getPricingPrecision() throws DialectException {
        String precision = connection.getProperty("_persist_pricingprecision");
        if (StringUtils.isEmpty(precision)) {
            precision = connection.getProperty("DefaultPrecision");
            if (precision.toLowerCase().equals("auto")) {
                AttributeRecord[] res = request.query(queryBuilder.getSettingsQuery(), requestProperties);
                if (res != null) {
                    precision = StringUtils.defaultIfEmpty(res[0].get("pricingdecimalprecision"), "2");
                }
            }

            connection.setProperty("_persist_pricingprecision", precision);
        }

        return precision;
    }

    /**
     * Looks up the caller-id column under the lowercased key. A direct value wins over a
     * referenced value. An empty result leaves requestProperties unchanged, so a caller id set
     * earlier stays in place.
     */
    protected void setCallerId(Hashtable sourceRow) throws DialectException {
        String callerId;
        if (sourceRow.containsKey(FieldNames.CALLER_ID.toLowerCase())) {
            callerId = "";
            ColumnInfo callerColumn = (ColumnInfo)sourceRow.get(FieldNames.CALLER_ID.toLowerCase());
            try {
                if (callerColumn.hasValue()) {
                    callerId = callerColumn.getValue().asString("");
                }
                else if (callerColumn.getReference() != null) {
                    callerId = callerColumn.getReference().getValue().asString("");
                }
                
                if (!StringUtils.isEmpty(callerId)) {
                    requestProperties.set(FieldNames.CALLER_ID, callerId);
                }
            } catch (Exception ex) {
                throw ExceptionWrapper.wrap(ex);
            }
        }
    }

    /**
     * Scans the columns for attributes whose metadata has a MappingAttribute, splits it on
     * semicolons into lowercased key column names, and maps the lowercased column name to that
     * list. For example, a mapping of A;B on column Col yields col -> [a, b].
     */
    protected Hashtable<String, ArrayList<String>> mapAlternateKeys(EntityMetadata entityMeta, Hashtable colList) throws DialectException {
        Enumeration columns = colList.elements();
        String extendKeyAlternate;
        ArrayList<String> attributes = new ArrayList<>();
        Hashtable<String, ArrayList<String>> alternateKeys = new Hashtable<>();
        while (columns.hasMoreElements()) {
            ColumnInfo col = (ColumnInfo)columns.nextElement();

            // extend alternate key
            extendKeyAlternate = entityMeta.getAttribute(col.getName()).getProperty("MappingAttribute");
            if (!StringUtils.isEmpty(extendKeyAlternate)) {
                // Once one mapping has added key names, any further column with a mapping throws.
                if (attributes.size() > 0) {
                    throw ExceptionWrapper.wrap(new ServiceFault("Only one alternate key could used in upsert."));
                }
                String[] keyColumns = StringUtils.split(extendKeyAlternate, true, ";");
                
                for (int ii = 0; ii < keyColumns.length; ii++) {
                    attributes.add(keyColumns[ii].toLowerCase());
                }
                
                alternateKeys.put(col.getName().toLowerCase(), attributes);
            }
        }
        
        return alternateKeys;
    }

    protected void setSetting(String setting, String value) throws DialectException {
        connection.putSetting(value, setting);
    }

    /**
     * Never returns normally; every path throws. The expired or invalid security-context message
     * becomes an AzureAD-specific or a general session-expired error, depending on the authScheme
     * field set by initialize. Any other exception is rethrown through wrap.
     */
    public DialectException translateException(DialectException dex) throws DialectException {
        if (StringUtils.equalsIgnoreCase(ExceptionWrapper.messageOf(dex), "The security context token is expired or is not valid")) {
            if (StringUtils.equalsIgnoreCase(authScheme, "AzureAD")) {
                throw ExceptionWrapper.wrapAzureAdExpired(new ServiceFault(""), dex);
            } else {
                throw ExceptionWrapper.wrapSessionExpired(new ServiceFault(""), dex);
            }
        }
        else {
            throw ExceptionWrapper.wrap(dex);
        }
    }

    /**
     * Turns a user label into the stored value using options given as newline-separated lines.
     * Empty options, an empty raw value or the null marker return raw_value unchanged, as do types
     * not handled below. For example, picklist options "Active\t0\nInactive\t1" with raw value
     * inactive return 1.
     */
    public static String resolveOptionValue(String name, String type, String raw_value,
            String options, String refEntity) throws DialectException {
        String value = raw_value;
        if (!StringUtils.isEmpty(options) && !StringUtils.isEmpty(raw_value) && !NullMarker.NULL_TEXT.equals(raw_value)) {
            String[] optionList = options.split("\n");
            if (optionList != null && optionList.length > 0) {
                type = type.toLowerCase();
                String text;
                String[] vlist;
                if (type.equals("lookup") ||
                        type.equals("owner") ||
                        type.equals("customer")) {
                    boolean found = false;
                    for (int ii = 0; ii < optionList.length; ii++) {
                        // Only raw_value is lowercased before comparing, and the matched option
                        // line itself becomes the result.
                        if (raw_value.toLowerCase().equals(optionList[ii])) {
                            found = true;
                            value = optionList[ii];
                            break;
                        }
                    }

                    if (!found) {
                        throw ErrorFactory.create("The value of {0} must be one of the values present in the following list: {1}", name, options.replace('\n', ','));
                    }
                }
                else if (type.equals("picklist") ||
                        type.equals("status") ||
                        type.equals("state")) {
                    boolean valid = false;
                    text = "";
                    for (int i = 0; i < optionList.length; i++) {
                        if (!StringUtils.isEmpty(optionList[i])) {
                            vlist = optionList[i].split("\t");
                            // Two-part label/value lines, and any line when refEntity is null,
                            // match on label alone. Three-part lines must also have their
                            // lowercased third field equal refEntity.
                            if (vlist.length == 2 || refEntity == null) {
                                // text gathers the labels for the error message, and its trailing
                                // comma is cut off before it is shown.
                                text += vlist[0] + ",";
                                if (raw_value.toLowerCase().equals(vlist[0].toLowerCase())) {
                                    valid = true;
                                    value = vlist[1];
                                    break;
                                }
                            }
                            else if (vlist.length == 3) {
                                text += vlist[0] + ",";
                                if (raw_value.toLowerCase().equals(vlist[0].toLowerCase())
                                        && refEntity.equals(vlist[2].toLowerCase())) {
                                    valid = true;
                                    value = vlist[1];
                                    break;
                                }
                            }
                        }
                    }

                    if (!valid) {
                        throw ErrorFactory.create("The value of {0} must be one of the values present in the following list: {1}", name, text.substring(0, text.length() - 1));
                    }
                }
                else if (type.equals("multipicklist")) {
                    text = "";
                    boolean valid = true;
                    // Splits the value on semicolons. Each non-empty label is then looked up
                    // case-insensitively in the label-to-value table, so A;B with options
                    // "A\t1\nB\t2" returns 1,2. One unknown label makes the whole value invalid.
                    vlist = StringUtils.splitValues(value, true, ";", true);
                    for (int i = 0; i < optionList.length; i++) {
                        String[] optionParts = optionList[i].split("\t");
                        if (optionParts.length > 0) {
                            text += optionParts[0] + ",";
                        }
                    }

                    StringBuilder resolved = new StringBuilder();
                    Hashtable map = parseKeyValueLines(options, true);
                    for (int i = 0; i < vlist.length; i++) {
                        String label = vlist[i];
                        if (StringUtils.isEmpty(label)) {
                            continue;
                        }
                        label = label.toLowerCase();
                        if (map.containsKey(label)) {
                            resolved.append(map.get(label)).append(",");
                        }
                        else {
                            valid = false;
                            break;
                        }
                    }

                    // remove the last ','
                    if (valid) {
                        resolved.setLength(resolved.length() - 1);
                        return resolved.toString();
                    }
                    
                    throw ErrorFactory.create("The value of {0} must be one of the values present in the following list: {1}", name, text.substring(0, text.length() - 1));
                }

            }
        }

        return value;
    }

    /**
     * Fills rootMap with the lowercased name of the FetchXml root entity and of each named
     * link-entity beneath it. Each name maps to the attribute names listed directly under that
     * entity, with attribute names kept in their original case.
     */
    protected static void loadEntityNames(String fetchXml, Hashtable<String, Vector> rootMap) throws DialectException {
        XmlNavigator parser = new XmlNavigator();
        String path = "/fetch/entity";
        String rootName = null;
        parser.load(fetchXml);
        parser.moveTo(path);
        for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
            String name = parser.getAttributeName(i);
            if (StringUtils.equalsIgnoreCase(name, "name")) {
                rootName = parser.getAttributeValue(i);
                rootMap.put(rootName.toLowerCase(), new Vector());
            }
        }

        collectAttributes(path, rootName, parser, rootMap);
    }

    /**
     * Appends the name attribute of the current attribute element to the list of rootName. It
     * throws when rootMap has no entry for that entity.
     */
    protected static void collectAttributeName(XmlNavigator parser, String rootName, Hashtable<String, Vector> rootMap) throws DialectException {
        for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
            String attrName = null;
            if (StringUtils.equalsIgnoreCase(parser.getAttributeName(i), "name")) {
                attrName = parser.getAttributeValue(i);
            }

            if (StringUtils.isEmpty(attrName)) {
                continue;
            }

            rootName = rootName.toLowerCase();
            if (!rootMap.containsKey(rootName)) {
                throw ErrorFactory.create("Missed the entity '{0}' from FetchXml", new Object[]{rootName});
            }
            
            rootMap.get(rootName.toLowerCase()).add(attrName);
        }

    }

    /**
     * A link-entity without a name attribute is skipped together with all of its children.
     * Otherwise it gets a new empty list, replacing any entry of the same name, and its own
     * children are walked recursively.
     */
    protected static void collectLinkedEntities(String entityPath, XmlNavigator parser, Hashtable<String, Vector> rootMap) throws DialectException {
        String rootName = null;
        for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
            String attrName = parser.getAttributeName(i);
            if (StringUtils.equalsIgnoreCase(attrName, "name")) {
                rootName = parser.getAttributeValue(i);
                break;
            }
        }

        if (StringUtils.isEmpty(rootName)) {
            return;
        }

        rootMap.put(rootName.toLowerCase(), new Vector());
        collectAttributes(entityPath, rootName, parser, rootMap);

    }

    /**
     * Walks the children of the element at entityPath, addressing the n-th attribute or
     * link-entity child through 1-based path indexes kept per element name. This is needed because
     * moveTo takes a path, not a child position.
     */
    protected static void collectAttributes(String entityPath, String rootName, XmlNavigator parser, Hashtable<String, Vector> rootMap) throws DialectException {

        int attribIndex = 1;
        int linkEntityIndex = 1;
        String node = "";
        for (int j = 0, count = parser.getChildCount(); j < count; j++) {
            node = parser.getChildName(j);
            if (StringUtils.equalsIgnoreCase(node, "attribute")) {
                parser.moveTo(entityPath + "/" + node + "[" + attribIndex + "]");
                collectAttributeName(parser, rootName, rootMap);
                attribIndex++;
            }
            else if (StringUtils.equalsIgnoreCase(node, "link-entity")) {
                String path = entityPath + "/" + node + "[" + linkEntityIndex + "]";
                parser.moveTo(path);
                collectLinkedEntities(path, parser, rootMap);
                linkEntityIndex++;
            }

            // back to root
            parser.moveTo(entityPath);
        }
    }

    /**
     * Reads a columnset document and appends the column, ascend and descend texts to the three
     * vectors in document order. Returns the outer XML of its filter element, or null when none is
     * found.
     */
    protected static String parseColumnSetFilter(String columnSet, Vector columns, Vector orderAscendingList, Vector orderDescendingList) {
        XmlNavigator parser = new XmlNavigator();
        String path = "/columnset";
        String node;
        String xml = null;
        parser.load(columnSet);
        parser.moveTo(path);
        int colIndex = 1;
        int ascendIndex = 1;
        int descendIndex = 1;
        for (int i = 0, len = parser.getChildCount(); i < len; i++) {
            node = parser.getChildName(i);
            if (StringUtils.equalsIgnoreCase(node, "column")) {
                parser.moveTo(path + "/column[" + colIndex + "]");
                columns.add(parser.getText());
                colIndex++;
                parser.moveTo(path);
            }
            else if (StringUtils.equalsIgnoreCase(node, "ascend")) {
                parser.moveTo(path + "/ascend[" + ascendIndex + "]");
                orderAscendingList.add(parser.getText());
                ascendIndex++;
                parser.moveTo(path);
            }
            else if (StringUtils.equalsIgnoreCase(node, "descend")) {
                parser.moveTo(path + "/descend[" + descendIndex + "]");
                orderDescendingList.add(parser.getText());
                descendIndex++;
                parser.moveTo(path);
            }
            else if (StringUtils.equalsIgnoreCase(node, "filter")) {
                parser.moveTo(path + "/filter");
                xml = parser.getOuterXml();
                parser.moveTo(path);
            }
        }

        return xml;

    }

    /**
     * Emits one XML-escaped attribute element per column name, each ending in CRLF. An empty
     * vector gives an empty string.
     */
    protected static String buildAttributeXml(Vector columns) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            String item = StringUtils.format("<attribute name=\"{0}\"/>\r\n",
                    new String[] { StringUtils.escapeXml((String)columns.get(i), false, true)});
            strBuilder.append(item);
        }

        return strBuilder.toString();
    }

    /**
     * All ascending orders come first, then all descending ones, so any interleaving between the
     * two lists in the source is not kept.
     */
    protected static String buildOrderXml(Vector orderAscendingList, Vector orderDescendingList) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < orderAscendingList.size(); i++) {
            String item = StringUtils.format("<order attribute=\"{0}\" descending=\"{1}\" />\r\n",
                    new String[] { StringUtils.escapeXml((String)orderAscendingList.get(i), false, true), "false"});
            strBuilder.append(item);
        }

        for (int i = 0; i < orderDescendingList.size(); i++) {
            String item = StringUtils.format("<order attribute=\"{0}\" descending=\"{1}\" />\r\n",
                    new String[] { StringUtils.escapeXml((String)orderDescendingList.get(i), false, true), "true"});
            strBuilder.append(item);
        }

        return strBuilder.toString();
    }

    /**
     * Rebuilds a filter element from filterStr, copying its attributes escaped and keeping only
     * condition children, each rebuilt by buildConditionXml. Other child elements are dropped.
     * Returns null for empty input.
     */
    protected static String buildFilterXml(String filterStr) {
        if (StringUtils.isEmpty(filterStr)) {
            return null;
        }

        XmlNavigator parser = new XmlNavigator();
        parser.load(filterStr);
        String path = "/filter";
        parser.moveTo(path);
        StringBuilder strBuilder = new StringBuilder();
        String node;
        Hashtable attributes = new Hashtable();
        for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            attributes.put(name, value);
        }

        int filterConditionIndex = 1;
        strBuilder.append("<filter ");
        // Attribute order follows Hashtable iteration, not the order in the source XML.
        for (Iterator i = attributes.keys().asIterator(); i.hasNext();) {
            String key = (String)i.next();
            String val = (String)attributes.get(key);
            strBuilder.append(StringUtils.escapeXml(key, false, true));
            strBuilder.append("=\"");
            strBuilder.append(StringUtils.escapeXml(val, false, true));
            strBuilder.append("\" ");
        }
        
        strBuilder.append(">");
        for (int i = 0, count = parser.getChildCount(); i < count;i++) {
            node = parser.getChildName(i);
            if (StringUtils.equalsIgnoreCase(node, "condition")) {
                parser.moveTo(path + "/condition[" + filterConditionIndex + "]");
                String cond = buildConditionXml(parser);
                strBuilder.append(cond);
                filterConditionIndex++;
                parser.moveTo(path);
            }
        }
        strBuilder.append("</filter>");

        return strBuilder.toString();
    }

    /**
     * Reads column, value and operator from the current condition, ignoring case in the names, and
     * emits them as attribute, value and operator. For example, column=name value=x operator=eq
     * gives a condition with attribute="name" value="x" operator="eq".
     */
    protected static String buildConditionXml(XmlNavigator parser) {
        String name;
        String[] conditions = new String[3]; // column value operator
        for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
            name = parser.getAttributeName(i);
            if (StringUtils.equalsIgnoreCase(name, "column")) {
                conditions[0] = parser.getAttributeValue(i);
            } else if (StringUtils.equalsIgnoreCase(name, "value")) {
                conditions[1] = parser.getAttributeValue(i);
            } else if (StringUtils.equalsIgnoreCase(name, "operator")) {
                conditions[2] = parser.getAttributeValue(i);
            }
        }

        // If any of the three is missing or empty, an empty string is returned, so that condition
        // simply vanishes from the rebuilt filter.
        if (StringUtils.isEmpty(conditions[0]) || StringUtils.isEmpty(conditions[1]) || StringUtils.isEmpty(conditions[2])) {
            // invalid condition
            return "";
        }

        for (int i = 0; i < conditions.length; i++) {
            conditions[i] = StringUtils.escapeXml(conditions[i], false, true);
        }
        
        return StringUtils.format("<condition attribute=\"{0}\" value=\"{1}\" operator=\"{2}\" />\r\n", conditions);
    }

    /**
     * Copies equality conditions from the query's column set into properties. A null query or a
     * null column set does nothing.
     */
    protected static void applyWhereClause(QueryHolder query, AttributeRecord properties) throws DialectException {
        if (query == null) {
            return;
        }

        ColumnSet ps = query.getColumnSet();
        IdValue v;
        if (ps != null) {
            v = ps.getCondition();
            applyEqualityConditions(v, properties);
        }
    }

    /**
     * Handles column = reference comparisons, storing the referenced value as a string under the
     * column name, and recurses into both sides of AND expressions; other shapes are ignored. For
     * example, a = r1 AND b = r2 sets both a and b.
     */
    private static void applyEqualityConditions(IdValue v, AttributeRecord properties) throws DialectException {
        if (v instanceof GuidIdValue) {
            GuidIdValue guidV = (GuidIdValue)v;
            if (guidV.getOperator() == ComparisonOperator.EQUAL) {
                if (guidV.getLeft() instanceof ColumnRef && guidV.getRight() instanceof ReferenceInfo) {
                    final String field = ((ColumnRef)guidV.getLeft()).getName();
                    ReferenceInfo ri = (ReferenceInfo)guidV.getRight();
                    final String entityName = ri.getValue().asString("");
                    properties.set(field, entityName);
                }
            }
        } else if (v instanceof LogicalExpression) {
            LogicalExpression compoundV = (LogicalExpression)v;
            if (compoundV.getOperator() == LogicalOperator.And) {
                if (compoundV.getLeft() instanceof IdValue) {
                    applyEqualityConditions(compoundV.getLeft(), properties);
                }

                if (compoundV.getRight() instanceof IdValue) {
                    applyEqualityConditions(compoundV.getRight(), properties);
                }
            }
        }
    }

    /**
     * Parses tab-separated two-field lines into a table. With byLabel, the lowercased first field
     * maps to the second; otherwise the second maps to the first. Blank lines and lines without
     * exactly two fields are skipped, and a repeated key keeps its last line.
     */
    private static Hashtable parseKeyValueLines(String content, boolean byLabel) {
        Hashtable result = new Hashtable();
        String[] lines = StringUtils.splitBy(content, "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (StringUtils.isEmpty(line)) {
                continue;
            }
            
            String[] parts = StringUtils.splitBy(line, "\t");
            if (parts.length == 2) {
                if (byLabel) {
                    result.put(parts[0].toLowerCase(), parts[1]);
                } else {
                    result.put(parts[1], parts[0]);
                }
            }
        }

        return result;
    }
}
