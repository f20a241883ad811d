package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class C3SqlAnywhereTest {
    private final BaseSqlDialect dialect = new SqlAnywhereAlterBuilder();

    private static Expression literal(Object v) {
        return new Expression() { { value = new ValueHolder(v); } };
    }

    private static ColumnList<ColumnDefinition> column(String name, String type, String length) {
        ColumnDefinition c = new ColumnDefinition();
        c.name = name; c.dataType = type; c.length = length;
        ColumnList<ColumnDefinition> list = new ColumnList<>();
        list.add(c);
        return list;
    }

    @Test
    void alterActions() throws Exception {
        assertEquals(" ALTER [na]]me] varchar(10)", dialect.getAlterActionSql(new AlterColumnAction(column("na]me", "varchar", "10"))));
        assertEquals(" DROP [old]", dialect.getAlterActionSql(new DropColumnAction(column("old", null, null), false)));
        assertEquals(" RENAME [t2]", dialect.getAlterActionSql(new RenameTableAction(TableName.of("t2").build())));
        assertEquals(" RENAME [a] TO [b]", dialect.getAlterActionSql(new RenameColumnAction(new ColumnRef("a"), new ColumnRef("b"))));
        ColumnList<ColumnDefinition> two = column("a", "int", null);
        two.addAll(column("b", "int", null));
        assertThrows(ParseException.class, () -> dialect.getAlterActionSql(new DropColumnAction(two, false)));
        assertThrows(DialectException.class, () -> dialect.getAlterActionSql(new AddColumnAction(column("c", "int", null), false, false)));
    }

    @Test
    void topClause() throws Exception {
        assertEquals("TOP 10 START AT 6 ", dialect.buildTopClause(literal(10), literal(5)));
        assertEquals("TOP 10", dialect.buildTopClause(literal(10), literal(0)));
        assertEquals("", dialect.buildTopClause(null, literal(5)));
    }

    @Test
    void driverInfo() {
        SqlAnywhereDriverInfo info = new SqlAnywhereDriverInfo();
        assertEquals("sap.jdbc4.sqlanywhere.IDriver", info.getDriverClassName());
        assertTrue(info.newInstance() instanceof SqlAnywhereDriverInfo);
        assertTrue(info.getDialect() instanceof SqlAnywhereAlterBuilder);
        assertSame(SqlAnywhereAlterBuilder.identifierQuote, info.getDialectOptions());
    }
}
