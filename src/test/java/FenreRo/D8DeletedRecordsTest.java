package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class D8DeletedRecordsTest extends CrmTestBase {

    /** The rows "id-end [rows@next]" of GETDELETED sql; the parameters are name, value pairs. */
    String deleted(String sql, String... parameters) throws Exception {
        ExecuteRequest request = new ExecuteRequest(connection);
        request.setObject("query", new QueryHolder(QueryCommand.parse(sql).getColumnSet(), sql));
        for (int i = 0; i < parameters.length; i += 2) {
            request.setParameter(parameters[i], parameters[i + 1]);
        }
        new DeletedRecordsOperation().persistSession(request);
        StringBuilder sb = new StringBuilder();
        for (AttributeRecord r : request.getRows()) {
            sb.append(r.get("Id").substring(33)).append(r.get("rows@next") == null ? "" : " " + r.get("rows@next")).append('\n');
        }
        return sb.toString();
    }

    @Test
    void deletedAccountsInARangePageByPage() throws Exception {
        String sql = "GETDELETED FROM account WHERE modifiedon > '2023-06-10T00:00:00Z'";
        assertEquals("0d2 2;1\n", deleted(sql, FieldNames.PAGE_SIZE, "1"));
        assertEquals("0d3\n", deleted(sql, FieldNames.PAGE_SIZE, "1", "rows@next", "2;1"));
        assertEquals("0d1\n0d2\n", deleted("GETDELETED FROM account WHERE modifiedon <= '2023-06-15T12:30:00Z' AND modifiedon > '2023-05-01'"));
    }

    @Test
    void unsupportedWhereClause() {
        ParseException e = assertThrows(ParseException.class,
                () -> deleted("GETDELETED FROM account WHERE name = 'a' OR (modifiedon > '2023-01-01' AND modifiedon <= '2024-01-01')"));
        assertTrue(e.getMessage().startsWith("This WHERE clause is not supported"), e.getMessage());
    }
}
