package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class C6SqlServerBulkCopierTest {
    private Connection conn;
    private final String schema = "c6_" + System.nanoTime();
    private final List<String> logged = new ArrayList<>();
    private SqlServerBulkCopier copier;

    @BeforeEach
    void open() throws Exception {
        conn = DriverManager.getConnection(System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/postgres"), "postgres", "postgres");
        sql("CREATE SCHEMA " + schema);
        sql("CREATE TABLE " + schema + ".src (id int, name text)");
        sql("INSERT INTO " + schema + ".src VALUES (1,'a'),(2,'b'),(3,'c')");
        copier = new SqlServerBulkCopier();
        copier.initialize(new ConnectionContext(conn, (level, ctx, msg) -> logged.add(level + " " + msg.get())), 30, 2);
        copier.setColumnMappings(new ColumnMapping[] { new ColumnMapping("id", Types.INTEGER, 10), new ColumnMapping("name", Types.VARCHAR, 50) });
    }

    @AfterEach
    void close() throws Exception {
        sql("DROP SCHEMA " + schema + " CASCADE");
        conn.close();
    }

    private void sql(String s) throws Exception {
        try (Statement st = conn.createStatement()) { st.execute(s); }
    }

    private void copyTo(String table) throws Exception {
        copier.setTableName(TableName.of(null, schema, table).build());
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT id, name FROM " + schema + ".src ORDER BY id")) {
            copier.writeToServer(rs);
        }
    }

    @Test
    void copiesRowsByColumnName() throws Exception {
        sql("CREATE TABLE " + schema + ".dest (name text, note text DEFAULT 'x', id int)");
        copyTo("dest");
        assertEquals("\"" + schema + "\".\"dest\"", copier.getTableName());
        StringBuilder b = new StringBuilder();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT id, name, note FROM " + schema + ".dest ORDER BY id")) {
            while (rs.next()) b.append(rs.getInt(1)).append(rs.getString(2)).append(rs.getString(3)).append(';');
        }
        assertEquals("1ax;2bx;3cx;", b.toString());
    }

    @Test
    void failureOfTheCopyIsThrownAndLogged() throws Exception {
        assertThrows(SQLException.class, () -> copyTo("missing"));
        assertTrue(logged.stream().anyMatch(l -> l.startsWith("1 Invoke WriteToServer is failed.")), logged.toString());
    }
}
