package FenreRo;

/**
 * Names of the properties, parameters and metadata fields that the CRM requests pass on.
 */
class FieldNames {

    static final String BASE_KEY = "basekey";
    static final String CALLER_ID = "CallerId";
    static final String CHANGE_TYPE = "changetype";
    static final String CREATED_AFTER = "createdafter";
    static final String CREATED_BEFORE = "createdbefore";
    static final String DATA = "UpdateRequestAttributes";
    static final String DATE_TIME_BEHAVIOR = "datetimebehavior";
    static final String DEPLOYMENT = "deployment";
    static final String DISPLAY_NAME = "displayname";
    static final String ENDPOINT = "endpoint";
    static final String ENTITY_NAME = "Entityset";
    static final String FORMAT = "format";
    static final String FORWARDED_OPTION = "forwardedoption";
    static final String FORWARDED_SETTING = "forwardedsetting";
    static final String ID_COLUMN = "idcolumn";
    static final String ID_VALUE = "idvalue";
    static final String IS_ONE_TO_MANY = "isonetomany";
    static final String IS_VALID_FOR_CREATE = "isvalidforcreate";
    static final String IS_VALID_FOR_UPDATE = "isvalidforupdate";
    static final String MAPPED_SIZE = "mappedsize";
    static final String OBJECT_TYPE_CODE = "objecttypecode";
    static final String ONLINE_DEPLOYMENT = "Online";
    static final String OPERATION = "operation";
    static final String OWNER_ID = "ownerid";
    static final String OWNER_LOGICAL_NAME = "owneridtype";
    static final String PAGE_NUMBER = "pagenumber";
    static final String PAGE_SIZE = "pagesize";
    static final String PRICING_PRECISION = "pricingdecimalprecision";
    static final String PRIMARY_ID = "primaryid";
    static final String RANGE_END = "rangeend";
    static final String RANGE_START = "rangestart";
    static final String RECORD_ID = "Id";
    static final String REFERENCE_TO = "referenceto";
    static final String REQUEST_XML = "requestxml";
    static final String REQUIRED_LEVEL = "requiredlevel";
    static final String RESOLVE_OPTIONS = "resolveoptions";
    static final String SCHEMA_NAME = "schemaname";
    static final String SERVER_URL = "url";
    static final String SESSION_ASSERTION_ID = "_persist_sessionassertionid";
    static final String SESSION_CRM_TICKET = "_persist_sessioncrmticket";
    static final String SESSION_EXPIRED_TIME = "_persist_sessionexpiredtime";
    static final String SESSION_PROOF_TOKEN = "_persist_sessionprooftoken";
    static final String SESSION_SECURITY_DATA = "_persist_sessionsecuritydata";
    static final String STATE_CODE = "statecode";
    static final String STATE_DESCRIPTION = "statedescription";
    static final String STATUS_CODE = "statuscode";
    static final String URL = "url";
    static final String USE_CACHE = "usecache";
    static final String partyId = "partyid";

    /** Fails when a required value is empty. */
    static void checkRequired(String name, String value) throws DialectException {
        if (StringUtils.isEmpty(value)) {
            throw ErrorFactory.create("A value must be specified for [{0}].", name);
        }
    }

    /** Fails when the properties hold no value of that name. */
    static void require(String name, AttributeRecord properties) throws DialectException {
        checkRequired(name, properties.get(name));
    }
}
