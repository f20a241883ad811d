package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class D10SessionTest extends CrmTestBase {
    D10SessionTest() {
        super("admin@contoso.example", "secret");
    }

    MetadataProvider connection(String password, String property, String value) {
        MetadataProvider c = connect();
        c.setProperty("user", "admin@contoso.example");
        c.setProperty("password", password);
        c.setProperty(property, value);
        return c;
    }

    /** A connector started on the connection, its session checked. */
    static DynamicsCrmConnector connect(MetadataProvider c) throws Exception {
        DynamicsCrmConnector connector = new DynamicsCrmConnector();
        connector.initialize(new ExecuteRequest(c));
        connector.checkSession();
        return connector;
    }

    @Test
    void onlineSessionIsKeptUntilItExpires() throws Exception {
        server.setTokenLifetime(2);
        MetadataProvider c = connection("secret", "CRMVersion", "CRMOnline");
        connect(c);
        String token = c.getProperty("_persist_sessionsecuritydata");
        assertFalse(StringUtils.isEmpty(token));
        assertTrue(Long.parseLong(c.getProperty("_persist_sessionexpiredtime")) > System.currentTimeMillis());
        assertEquals("9.2.24021.202", c.getProperty("_persist_serverversion"));
        connect(c);
        assertEquals(token, c.getProperty("_persist_sessionsecuritydata"));
        Thread.sleep(2100);
        connect(c);
        assertNotEquals(token, c.getProperty("_persist_sessionsecuritydata"));
    }

    @Test
    void internetFacingSignInAndItsErrors() throws Exception {
        MetadataProvider c = connection("secret", "authscheme", "ADFS");
        connect(c);
        assertFalse(StringUtils.isEmpty(c.getProperty("_persist_sessionsecuritydata")));

        ParseException refused = assertThrows(ParseException.class, () -> connect(connection("wrong", "authscheme", "ADFS")));
        assertTrue(refused.getMessage().contains("The user name or password is incorrect."), refused.getMessage());

        // a token the service no longer takes: its fault becomes the session-expired error
        c.setProperty("_persist_sessionsecuritydata", "stale");
        DynamicsCrmConnector connector = connect(c);
        connector.requestProperties.set(FieldNames.ENTITY_NAME, "account");
        ParseException fault = assertThrows(ParseException.class,
                () -> new ExecuteRequest(c).query(connector.queryBuilder.getLookupStrategy(), connector.requestProperties));
        ParseException expired = assertThrows(ParseException.class, () -> connector.translateException(fault));
        assertEquals(ExceptionWrapper.SESSION_EXPIRED, expired.getMessage());
    }
}
