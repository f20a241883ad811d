package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class C2RedshiftTest {

    private static ColumnDefinition column(String name, String type, String identity) {
        ColumnDefinition c = new ColumnDefinition();
        c.name = name; c.dataType = type; c.identity = identity;
        return c;
    }

    @Test
    void identityColumns() throws Exception {
        RedshiftColumnDefinitionBuilder builder = new RedshiftColumnDefinitionBuilder();
        assertEquals("\"id\" INTEGER IDENTITY(1,1)", builder.getColumnDefinitionSql(column("id", "integer", "1")));
        assertEquals("\"big\"\"id\" BIGINT IDENTITY(1,1)", builder.getColumnDefinitionSql(column("big\"id", "BIGINT", "1")));
        ColumnDefinition name = column("name", "varchar", null);
        name.length = "20";
        name.defaultValue = "'n'";
        assertEquals("\"name\" varchar(20) DEFAULT 'n'", builder.getColumnDefinitionSql(name));
        DialectException e = assertThrows(DialectException.class, () -> builder.getColumnDefinitionSql(column("s", "smallint", "1")));
        assertTrue(e.getMessage().contains("smallint"));
    }

    @Test
    void driver() {
        RedshiftDriver driver = new RedshiftDriver();
        assertEquals("cdata.jdbc.redshift.RedshiftDriver", driver.getDriverClassName());
        ConnectionProvider other = driver.newInstance();
        assertTrue(other instanceof RedshiftDriver && other != driver);
        assertTrue(driver.getDialect() instanceof RedshiftColumnDefinitionBuilder);
    }
}
