package FenreRo;

import crmstub.CrmStandIn;
import java.nio.file.Paths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** The CRM stand-in on a free loopback port for each test (signing in the user and password given, if any), and a connection to it. */
abstract class CrmTestBase {
    private final String user, password;
    CrmStandIn server;
    MetadataProvider connection;

    CrmTestBase() {
        this(null, null);
    }

    CrmTestBase(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @BeforeEach
    void startStandIn() throws Exception {
        server = CrmStandIn.start(0, Paths.get("stubs/crmstub/crm-data.xml"), user, password);
        connection = connect();
    }

    @AfterEach
    void stopStandIn() {
        server.stop();
    }

    /** A new connection to the stand-in. */
    MetadataProvider connect() {
        MetadataProvider c = new MetadataProvider();
        c.setProperty(FieldNames.URL, server.url());
        c.setProperty("DefaultPrecision", "2");
        return c;
    }
}
