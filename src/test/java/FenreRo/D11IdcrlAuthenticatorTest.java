package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class D11IdcrlAuthenticatorTest extends CrmTestBase {
    D11IdcrlAuthenticatorTest() {
        super("admin@contoso.example", "pw");
    }

    @Test
    void spOnlineCookieForTheSignInToken() throws Exception {
        AttributeRecord p = new AttributeRecord();
        p.set(FieldNames.SERVER_URL, server.url());
        p.set("user", "admin@contoso.example");
        p.set("password", "pw");
        Authenticator signIn = new Authenticator();
        signIn.authenticate(new ExecuteRequest(new MetadataProvider()), p, new OnlineAuthentication());

        IdcrlAuthenticator idcrl = new IdcrlAuthenticator(null, null);
        DataWindowException e = assertThrows(DataWindowException.class, () -> idcrl.handleProperty(new PropertyRequest("SPOnlineCookie", -1)));
        assertEquals(602, e.getCode());
        idcrl.handleProperty(new PropertyRequest("AppURN", server.url()));
        idcrl.handleProperty(new PropertyRequest("SAMLToken", "<wsse:BinarySecurityToken Id=\"Compact0\">t=" + signIn.token + "</wsse:BinarySecurityToken>"));
        String cookie = idcrl.handleProperty(new PropertyRequest("SPOnlineCookie", -1));
        assertTrue(cookie.startsWith("SPOIDCRL="), cookie);
        assertTrue(new String(Base64.getDecoder().decode(cookie.substring(9)), StandardCharsets.UTF_8).endsWith("|" + signIn.token));

        // a token the service did not issue gets no cookie
        idcrl.handleProperty(new PropertyRequest("SAMLToken", "t=other"));
        assertEquals("", idcrl.handleProperty(new PropertyRequest("SPOnlineCookie", -1)));
    }

    @Test
    void rawLogsAreEmptyBeforeAnyCookieRequest() {
        IdcrlAuthenticator idcrl = new IdcrlAuthenticator(null, null);
        assertEquals("", idcrl.handleProperty(new PropertyRequest("RawRequest", -1)));
        assertEquals("", idcrl.handleProperty(new PropertyRequest("RawResponse", -1)));
    }
}
