package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class A9JdbcValuesTest {

    @Test
    void clobReadsItsCharacters() throws Exception {
        CharArrayClob clob = new CharArrayClob("hello world".toCharArray());
        assertEquals(11, clob.length());
        assertEquals("world", clob.getSubString(7, 5));
        char[] buf = new char[3];
        try (Reader r = clob.getCharacterStream(2, 3)) {
            assertEquals(3, r.read(buf));
        }
        assertEquals("ell", new String(buf));
        assertEquals("hello world", new String(clob.getAsciiStream().readAllBytes()));
        assertThrows(SQLException.class, () -> clob.getSubString(0, 1));
        assertThrows(SQLException.class, () -> clob.getSubString(8, 5));
        assertThrows(SQLException.class, () -> clob.position("world", 1));
    }

    @Test
    void refHoldsItsValue() throws Exception {
        RefValue ref = new RefValue("ADDRESS", 7);
        assertEquals("ADDRESS", ref.getBaseTypeName());
        assertEquals(7, ref.getObject());
        assertThrows(SQLException.class, () -> ref.getObject(null));
    }

    @Test
    void cacheRowConvertsByType() throws Exception {
        ResultSetCacheRow row = new ResultSetCacheRow(new ConversionContext(),
            new Object[] { "42", "true", "2024-01-02T03:04:05", 9.5, null });
        assertEquals(42, row.getValue(0, Types.INTEGER));
        assertEquals(42L, row.getValue(0, Types.BIGINT));
        assertEquals("42", row.getValue(0, -99));
        assertEquals(Boolean.TRUE, row.getValue(1, Types.BOOLEAN));
        assertEquals("2024-01-02 03:04", ((StructValue) row.getValue(2, Types.DATE)).format("yyyy-MM-dd HH:mm"));
        assertEquals("9.5", row.getValue(3, Types.VARCHAR));
        assertNull(row.getValue(4, Types.INTEGER));
        assertThrows(DialectException.class, () -> row.getValue(5, Types.INTEGER));
    }

    @Test
    void cacheRowMarksOnlyNullValuesAndNamesItsColumnCount() {
        ResultSetCacheRow row = new ResultSetCacheRow(new ConversionContext(), new Object[8]);
        row.setValue(7, "88");
        row.setValue(6, null);
        assertFalse(row.isNull(7));
        assertTrue(row.isNull(6));
        DialectException e = assertThrows(DialectException.class, () -> row.getValue(9, Types.INTEGER));
        assertTrue(e.getMessage().contains("between 1 and 8."), e.getMessage());
    }

    @Test
    void cacheRowMarksNullValuesItIsGiven() {
        ResultSetCacheRow row = new ResultSetCacheRow(new ConversionContext(), new Object[] { "a", null });
        assertFalse(row.isNull(0));
        assertTrue(row.isNull(1));
    }

    @Test
    void buildsTypeTableWithGivenColumnsAndRows() {
        ColumnDescriptor[] cols = { DataTypeTable.dataTypeDescriptors[0], DataTypeTable.dataTypeDescriptors[2] };
        Vector<Vector<Object>> rows = new Vector<>();
        rows.add(new Vector<>(java.util.List.of("varchar", 8000)));
        rows.add(new Vector<>(java.util.List.of("int", 10)));

        ResultTable table = DataTypeTable.buildTypeMetadata(cols, rows, null);
        assertEquals(2, table.getColumns().length);
        assertEquals("ColumnSize", table.getColumns()[1].getName());
        assertEquals(Types.INTEGER, table.getColumns()[1].getDataType());
        assertEquals("INTEGER", table.getColumns()[1].getProperty("SystemDataType"));
        assertEquals(2, table.getRowCount());
        assertArrayEquals(new Object[] { "int", 10 }, table.getRow(1));
    }
}
