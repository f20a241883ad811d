package FenreRo;

/**
 * The property names under their other name: FieldNames', with the UpdateRequest inputs and the sign-in tokens.
 */
class Keys extends FieldNames {

    static final String TARGET_ENTITY = ENTITY_NAME;
    static final String ATTRIBUTES = DATA;
    static final String AUTH_TOKEN = "authtoken";
    static final String AUTH_TOKEN_SECRET = "authtokensecret";
}
