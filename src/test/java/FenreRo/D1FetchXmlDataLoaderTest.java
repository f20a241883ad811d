package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** D1: SQL SELECT -> FetchXML / QueryExpression -> RetrieveMultiple on the CRM stand-in -> rows. */
class D1FetchXmlDataLoaderTest extends CrmTestBase {
    private FetchXmlDataLoader loader;

    @BeforeEach
    void language() {
        connection.setProperty("languageCode", "1033");
    }

    /** The records the loader writes for the query (settings as name, value pairs). */
    private List<AttributeRecord> rows(String sql, String... settings) throws Exception {
        LoadRequest request = new LoadRequest(connection);
        request.setObject("query", QueryHolder.of(sql));
        for (int i = 0; i < settings.length; i += 2) {
            request.setSetting(settings[i], settings[i + 1]);
        }
        loader = new FetchXmlDataLoader();
        loader.persistSession(request);
        return request.getRows();
    }

    private static List<String> column(List<AttributeRecord> rows, String name) {
        List<String> values = new ArrayList<String>();
        for (AttributeRecord r : rows) {
            if (r.get("@isschema") == null) {
                values.add(r.get(name));
            }
        }
        return values;
    }

    @Test
    void selectWhereOrderLimit() throws Exception {
        String sql = "SELECT name, revenue, numberofemployees FROM account WHERE numberofemployees > 50 ORDER BY name";
        List<AttributeRecord> rows = rows(sql);
        assertEquals(List.of("Fourth Coffee", "Litware, Inc."), column(rows, "name"));
        assertEquals(List.of("Litware, Inc."), column(rows(sql + " DESC LIMIT 1"), "name"));
        assertEquals(List.of("10000000-0000-0000-0000-000000000003"), column(rows("SELECT * FROM account WHERE statecode = 'Inactive'"), "Id"));
    }

    @Test
    void columnTypesAndJoin() throws Exception {
        List<AttributeRecord> rows = rows("SELECT Name, Industrycode, Primarycontactid, Ownerid, Revenue, Createdon, New_regions"
                + " FROM account WHERE Industrycode = 'Retail' AND NOT Name LIKE 'Adv%'");
        assertEquals(1, rows.size());
        AttributeRecord r = rows.get(0);
        assertEquals("Fourth Coffee", r.get("name"));
        assertEquals("Retail", r.get("industrycode"));
        assertEquals("20000000-0000-0000-0000-000000000001", r.get("primarycontactid"));
        assertEquals("80000000-0000-0000-0000-000000000001", r.get("ownerid"));
        assertEquals("1500000.50", r.get("revenue"));
        assertEquals("2023-01-05T10:00:00Z", r.get("createdon"));
        assertEquals("100000000;100000003", r.get("new_regions"));

        List<AttributeRecord> joined = rows("SELECT a.name, c.fullname FROM account a JOIN contact c ON c.parentcustomerid = a.accountid"
                + " WHERE c.address1_city = 'Redmond' ORDER BY c.fullname");
        assertEquals(List.of("Rene Valdes", "Yvonne McKay"), column(joined, "c.fullname"));
        assertEquals("Fourth Coffee", joined.get(0).get("a.name"));
    }

    @Test
    void passThroughViewAndQueryExpression() throws Exception {
        List<AttributeRecord> rows = rows("SELECT fullname FROM contact", "FetchXml", "<fetch><entity name=\"contact\">"
                + "<attribute name=\"fullname\"/><order attribute=\"fullname\"/><filter><condition attribute=\"gendercode\" operator=\"eq\" value=\"2\"/>"
                + "</filter></entity></fetch>");
        assertEquals("true", rows.get(0).get("@isschema"));
        assertEquals("fullname string", rows.get(0).get("ColumnName") + " " + rows.get(0).get("DataTypeName"));
        assertEquals(List.of("Susanna Stubberod", "Yvonne McKay"), column(rows, "fullname"));

        List<AttributeRecord> view = rows("SELECT * FROM [Active Accounts]");
        assertEquals(List.of("Alpine Ski House", "Fourth Coffee", "Litware, Inc."), column(view, "name"));
        assertEquals("Yvonne McKay", column(view, "primarycontactid_name").get(1));

        String sql = "SELECT name, Industrycode FROM account WHERE numberofemployees > 10 AND Industrycode = 'Retail' ORDER BY name DESC";
        connection.putSetting("QueryExpression", "QueryMethod");
        assertEquals(List.of("Fourth Coffee", "Adventure Works"), column(rows(sql), "name"));
        assertNotNull(loader.requestProperties.get(SettingNames.PROPERTY_FILTER_XML));
        assertNull(loader.requestProperties.get("fetchxml"));
    }

    @Test
    void distinctRecordsWithoutValuesAndOwnerType() throws Exception {
        List<String> cities = java.util.Arrays.asList("Redmond", "Dallas", null);
        assertEquals(cities, column(rows("SELECT DISTINCT address1_city FROM contact"), "address1_city"));
        assertEquals(java.util.Arrays.asList("1500000.50", "98000000", "830000", null), column(rows("SELECT revenue FROM account"), "revenue"));
        assertEquals(List.of("systemuser", "systemuser", "team", "systemuser"), column(rows("SELECT name, ownerid, owneridtype FROM account"), "owneridtype"));
        connection.putSetting("QueryExpression", "QueryMethod");
        assertEquals(cities, column(rows("SELECT DISTINCT address1_city FROM contact"), "address1_city"));
        assertEquals(List.of("Adventure Works"), column(rows("SELECT name FROM account WHERE owneridtype = 'team'"), "name"));
    }

    @Test
    void offsetWithoutLimitAndLimitZero() throws Exception {
        String sql = "SELECT fullname FROM contact ORDER BY fullname";
        assertEquals(List.of("Susanna Stubberod", "Yvonne McKay"), column(rows(sql + " OFFSET 2"), "fullname"));
        assertEquals(List.of(), rows(sql + " LIMIT 0"));
        connection.setProperty("pagesize", "2");
        assertEquals(List.of("Yvonne McKay"), column(rows(sql + " OFFSET 3"), "fullname"));
    }

    @Test
    void pagingAndErrors() throws Exception {
        connection.setProperty("pagesize", "3");
        List<AttributeRecord> page = rows("SELECT fullname FROM contact ORDER BY fullname");
        assertEquals(List.of("Paul Cannon", "Rene Valdes", "Susanna Stubberod"), column(page, "fullname"));
        String next = page.get(2).get("rows@next");
        assertNotNull(next);
        page = rows("SELECT fullname FROM contact ORDER BY fullname", "rows@next", next);
        assertEquals(List.of("Yvonne McKay"), column(page, "fullname"));
        assertNull(page.get(0).get("rows@next"));

        Exception e = assertThrows(DialectException.class, () -> rows("SELECT name FROM account WHERE nosuchcolumn = 1"));
        assertTrue(e.getMessage().contains("doesn't contain attribute with Name = 'nosuchcolumn'"), e.getMessage());
        e = assertThrows(DialectException.class, () -> rows("SELECT name FROM nosuchtable"));
        assertTrue(e.getMessage().contains("Could not find entity with name 'nosuchtable'"), e.getMessage());
    }
}
