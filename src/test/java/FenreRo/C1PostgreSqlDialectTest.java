package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class C1PostgreSqlDialectTest {
    private final PostgreSqlDialect dialect = new PostgreSqlDialect();

    private static ColumnDefinition column(String name, String type, String length, String identity, String def, boolean pk) {
        ColumnDefinition c = new ColumnDefinition();
        c.name = name; c.dataType = type; c.length = length; c.identity = identity; c.defaultValue = def; c.primaryKey = pk;
        return c;
    }

    private String alter(String action) throws Exception {
        return "ALTER TABLE items" + dialect.getAlterActionSql(dialect.parseAlterAction(new TokenStream(action)));
    }

    @Test
    void createAndAlterRunOnPostgres() throws Exception {
        ColumnList<ColumnDefinition> cols = new ColumnList<>();
        cols.add(column("Id", "integer", null, "1", null, true));
        cols.add(column("seq", "bigint", null, "1", null, false));
        cols.add(column("name", "varchar", "40", null, "'x'", false));
        StringBuilder create = new StringBuilder("CREATE TABLE items (");
        for (ColumnDefinition c : cols) create.append(dialect.getColumnDefinitionSql(c)).append(", ");
        create.append(dialect.getPrimaryKeySql(cols)).append(")");
        assertEquals("CREATE TABLE items (\"Id\" serial, \"seq\" bigserial, \"name\" varchar(40) DEFAULT 'x', PRIMARY KEY(\"Id\"))", create.toString());

        String schema = "c1_" + System.nanoTime();
        try (Connection conn = DriverManager.getConnection(System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/postgres"), "postgres", "postgres");
             Statement st = conn.createStatement()) {
            st.execute("CREATE SCHEMA " + schema);
            try {
                st.execute("SET search_path TO " + schema);
                st.execute(create.toString());
                st.execute(alter("ADD COLUMN Price numeric(10,2) DEFAULT -1.5 NOT NULL"));
                st.execute(alter("ALTER COLUMN name SET DATA TYPE varchar(80)"));
                st.execute(alter("RENAME COLUMN price TO cost"));
                st.execute(alter("ALTER cost TYPE numeric(12,3)"));
                st.execute(alter("ADD CONSTRAINT uq_name UNIQUE (name)"));
                st.execute(alter("DROP COLUMN IF EXISTS seq"));
                assertEquals(" DROP COLUMN \"nothere\"", dialect.getAlterActionSql(dialect.parseAlterAction(new TokenStream("DROP nothere"))));
                st.execute(alter("RENAME TO items2"));
                st.execute("INSERT INTO items2 (name) VALUES ('a'), (DEFAULT)");
                try (ResultSet rs = st.executeQuery("SELECT \"Id\", name, cost FROM items2 ORDER BY 1")) {
                    StringBuilder b = new StringBuilder();
                    while (rs.next()) b.append(rs.getInt(1)).append(rs.getString(2)).append(rs.getBigDecimal(3)).append(';');
                    assertEquals("1a-1.500;2x-1.500;", b.toString());
                }
                assertThrows(Exception.class, () -> st.execute("INSERT INTO items2 (name) VALUES ('a')"));
                try (ResultSet rs = st.executeQuery("SELECT * FROM items2")) {
                    assertEquals(3, rs.getMetaData().getColumnCount()); // seq dropped
                    assertEquals(80, rs.getMetaData().getPrecision(2));
                }
            } finally {
                st.execute("DROP SCHEMA " + schema + " CASCADE");
            }
        }
    }

    @Test
    void identityNeedsIntegerType() {
        assertThrows(DialectException.class, () -> dialect.getColumnDefinitionSql(column("id", "varchar", "10", "1", null, false)));
    }

    @Test
    void parsesCopyStatements() throws Exception {
        CopyStatement copy = (CopyStatement) dialect.parseCopyStatement(
                new TokenStream("COPY Sales.Items (\"Id\", Name) FROM '/tmp/items.csv' WITH CSV HEADER"));
        assertEquals("sales", copy.getTableName().getSchema());
        assertEquals("items", copy.getTableName().getName());
        assertEquals("\"Id\"", ((ColumnRef) copy.getColumnList().get(0)).getName());
        assertEquals("Name", ((ColumnRef) copy.getColumnList().get(1)).getName());
        assertEquals("/tmp/items.csv", copy.getFileName());
        assertEquals(" CSV HEADER", copy.getOptions());

        copy = (CopyStatement) dialect.parseCopyStatement(new TokenStream("copy items from 'a.csv'"));
        assertTrue(copy.getColumnList().get(0) instanceof AllColumnsRef);
        assertEquals("", copy.getOptions());
        assertNull(dialect.parseCopyStatement(new TokenStream("SELECT 1")));
        assertThrows(ParseException.class, () -> dialect.parseCopyStatement(new TokenStream("COPY")));
    }
}
