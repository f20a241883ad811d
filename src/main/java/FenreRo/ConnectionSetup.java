package FenreRo;

/** Puts the connection's service address and credentials into a request's properties. */
class ConnectionSetup {
    static void configure(ExecuteRequest request, MetadataProvider connection, AttributeRecord properties) {
        properties.set(FieldNames.SERVER_URL, connection.getProperty(FieldNames.URL));
        properties.set("user", connection.getProperty("user"));
        properties.set("password", connection.getProperty("password"));
        properties.set("authscheme", connection.getProperty("authscheme"));
    }
}
