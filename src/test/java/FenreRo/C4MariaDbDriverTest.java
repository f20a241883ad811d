package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class C4MariaDbDriverTest {

    @Test
    void driverClassAndNewInstance() {
        MariaDbDriver driver = new MariaDbDriver();
        assertEquals("cdata.jdbc.mariadb.MariaDBDriver", driver.getDriverClassName());
        ConnectionProvider other = driver.newInstance();
        assertTrue(other instanceof MariaDbDriver && other != driver);
    }
}
