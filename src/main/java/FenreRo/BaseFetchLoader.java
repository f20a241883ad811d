package FenreRo;

/**
 * DynamicsCrmConnector under the name its commands extend: the same members, plus mapValue
 * (= resolveOptionValue) and the entity-name helper. The commands declare ParseException,
 * so the inherited steps they call are narrowed to it here.
 */
class BaseFetchLoader extends DynamicsCrmConnector {

    /** Separates the parts of a combined key value. */
    static String valueSeparator = pipeDelimiter;

    protected EntityNames entityNames = new EntityNames();
    /** The options the FetchXML builder is given (none: no paging). */
    protected AttributeRecord fetchOptions = new PropertyBag();

    static String mapValue(String name, String type, String rawValue, String options, String refEntity) throws ParseException {
        try {
            return resolveOptionValue(name, type, rawValue, options, refEntity);
        } catch (DialectException e) {
            throw narrow(e);
        }
    }

    /** The entity names of a FetchXML (root and link-entities), each with the names of its attributes. */
    static void collectFetchColumns(String fetchXml, java.util.Hashtable tables) throws DialectException {
        loadEntityNames(fetchXml, tables);
    }

    /** As the connector's loadEntityNames, narrowed to ParseException. */
    protected static void loadEntityNames(String fetchXml, java.util.Hashtable<String, java.util.Vector> rootMap) throws ParseException {
        try {
            DynamicsCrmConnector.loadEntityNames(fetchXml, rootMap);
        } catch (DialectException e) {
            throw narrow(e);
        }
    }

    /** The driver type name of a CRM attribute type (format: the attribute type name, e.g. ImageType). */
    protected String getDataTypeName(String type, String format) throws DialectException {
        return mapAttributeType(type, format);
    }

    @Override
    protected void initialize(ExecuteRequest request) throws ParseException {
        try {
            super.initialize(request);
        } catch (DialectException e) {
            throw narrow(e);
        }
    }

    @Override
    protected void checkSession() throws ParseException {
        try {
            super.checkSession();
        } catch (DialectException e) {
            throw narrow(e);
        }
    }

    @Override
    protected void setSetting(String setting, String value) throws ParseException {
        try {
            super.setSetting(setting, value);
        } catch (DialectException e) {
            throw narrow(e);
        }
    }

    @Override
    public DialectException translateException(DialectException dex) throws ParseException {
        try {
            return super.translateException(dex);
        } catch (DialectException e) {
            throw narrow(e);
        }
    }

    /** The exception as a ParseException (the same one if it is already). */
    static ParseException narrow(DialectException e) {
        if (e instanceof ParseException) {
            return (ParseException) e;
        }
        ParseException p = new ParseException(e.getCode(), e.getMessage());
        p.initCause(e);
        return p;
    }
}
