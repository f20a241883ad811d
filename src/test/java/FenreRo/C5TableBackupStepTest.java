package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class C5TableBackupStepTest {
    private Connection conn;
    private final String schema = "c5_" + System.nanoTime();
    private final List<String> logged = new ArrayList<>();

    @BeforeEach
    void open() throws Exception {
        conn = DriverManager.getConnection(System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/postgres"), "postgres", "postgres");
        sql("CREATE SCHEMA " + schema);
    }

    @AfterEach
    void close() throws Exception {
        conn.setAutoCommit(true);
        sql("DROP SCHEMA " + schema + " CASCADE");
        conn.close();
    }

    private void sql(String s) throws Exception {
        try (Statement st = conn.createStatement()) { st.execute(s); }
    }

    private String rows(String table) throws Exception {
        StringBuilder b = new StringBuilder();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT name FROM " + schema + "." + table + " ORDER BY id")) {
            while (rs.next()) b.append(rs.getString(1)).append(';');
        }
        return b.toString();
    }

    private boolean exists(String table) throws Exception {
        try (ResultSet rs = conn.getMetaData().getTables(null, schema, table, null)) { return rs.next(); }
    }

    private TableBackupStep step() {
        return new TableBackupStep(new JdbcDatabaseMetaData(conn), false, (level, ctx, msg) -> logged.add(level + " " + ctx + " " + msg.get()));
    }

    @Test
    void backupThenRestoreKeepsRows() throws Exception {
        sql("CREATE TABLE " + schema + ".items (id int, name text)");
        sql("INSERT INTO " + schema + ".items VALUES (1,'a'),(2,'b')");
        sql("CREATE TABLE " + schema + ".items_backup (id int, name text)");   // an older backup
        EntityRef items = new EntityRef(schema, "items");
        TableBackupStep step = step();

        step.restore(items);   // nothing backed up yet: no change
        assertTrue(exists("items_backup"));
        assertEquals("a;b;", rows("items"));

        step.backup(items, new ColumnFlags());
        assertFalse(exists("items"));
        assertEquals("a;b;", rows("items_backup"));
        assertTrue(conn.getAutoCommit());

        sql("CREATE TABLE " + schema + ".items (id int, name text)");   // the failed load's new table
        sql("INSERT INTO " + schema + ".items VALUES (9,'new')");
        step.restore(items);
        assertEquals("a;b;", rows("items"));
        assertFalse(exists("items_backup"));
        assertTrue(logged.isEmpty(), logged.toString());
    }

    @Test
    void failedRenameRollsBackTheDrop() throws Exception {
        sql("CREATE TABLE " + schema + ".gone_backup (id int, name text)");
        sql("INSERT INTO " + schema + ".gone_backup VALUES (1,'old')");
        TableBackupStep step = step();

        assertThrows(Exception.class, () -> step.backup(new EntityRef(schema, "gone"), new ColumnFlags()));
        assertEquals("old;", rows("gone_backup"));   // the drop was rolled back
        assertTrue(conn.getAutoCommit());
        assertTrue(logged.get(0).startsWith("2 Database: PostgreSQL [Insert Temporary Table Mode] Unable to rename the table 'gone'"), logged.toString());

        step.restore(new EntityRef(schema, "gone"));   // the backup failed: nothing to restore
        assertTrue(exists("gone_backup"));
    }
}
