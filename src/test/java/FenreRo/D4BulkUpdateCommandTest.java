package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** D4: SQL UPDATE through BulkUpdateCommand on the CRM stand-in (Update, SetState, Assign, ExecuteMultiple), read back by SELECT. */
class D4BulkUpdateCommandTest extends CrmTestBase {
    private static final String ALPINE = "10000000-0000-0000-0000-000000000004", TEAM = "90000000-0000-0000-0000-000000000001";

    @BeforeEach
    void signInScheme() {
        connection.setProperty("authscheme", "AzureAD");
    }

    private List<AttributeRecord> update(String sql) throws Exception {
        LoadRequest request = new LoadRequest(connection);
        request.setObject("query", new QueryHolder(QueryCommand.parse(sql).getColumnSet(), sql));
        new BulkUpdateCommand().persistSession(request);
        return request.getRows();
    }

    private List<AttributeRecord> select(String sql) throws Exception {
        LoadRequest request = new LoadRequest(connection);
        request.setObject("query", QueryHolder.of(sql));
        new FetchXmlDataLoader().persistSession(request);
        return request.getRows();
    }

    @Test
    void oneRecord() throws Exception {
        List<AttributeRecord> out = update("UPDATE account SET name = 'Alpine', revenue = 5, industrycode = 'Consulting' WHERE accountid = '" + ALPINE + "'");
        assertEquals("1", out.get(0).get("@affectedrows"));
        assertEquals(ALPINE, out.get(1).get("Id"));
        AttributeRecord r = select("SELECT name, revenue, industrycode FROM account WHERE accountid = '" + ALPINE + "'").get(0);
        assertEquals("Alpine|5|Consulting", r.get("name") + "|" + r.get("revenue") + "|" + r.get("industrycode"));

        update("UPDATE account SET statecode = 1, statuscode = 2 WHERE accountid = '" + ALPINE + "'");
        assertEquals("Inactive", select("SELECT statuscode FROM account WHERE accountid = '" + ALPINE + "'").get(0).get("statuscode"));
        update("UPDATE opportunity SET statecode = 1, statuscode = 3 WHERE opportunityid = '30000000-0000-0000-0000-000000000001'");
        assertEquals(1, select("SELECT name FROM opportunity WHERE statecode = 'Won'").size());
        update("UPDATE account SET ownerid = '" + TEAM + "', owneridtype = 'team' WHERE accountid = '" + ALPINE + "'");
        assertEquals(TEAM, select("SELECT ownerid FROM account WHERE accountid = '" + ALPINE + "'").get(0).get("ownerid"));
    }

    @Test
    void stateOwnerAndOtherColumnsAtOnceAndLookups() throws Exception {
        String where = " WHERE accountid = '" + ALPINE + "'", contact = "20000000-0000-0000-0000-000000000003";
        update("UPDATE account SET statecode = 1, statuscode = 2, ownerid = '" + TEAM + "', owneridtype = 'team', name = 'X'" + where);
        AttributeRecord r = select("SELECT name, statuscode, ownerid FROM account" + where).get(0);
        assertEquals("X|Inactive|" + TEAM, r.get("name") + "|" + r.get("statuscode") + "|" + r.get("ownerid"));

        update("UPDATE account SET primarycontactid_id = '" + contact + "'" + where);
        assertEquals(contact, select("SELECT primarycontactid FROM account" + where).get(0).get("primarycontactid"));
        DialectException e = assertThrows(DialectException.class, () -> update("UPDATE contact SET parentcustomerid_id = '" + ALPINE
                + "' WHERE contactid = '" + contact + "'"));
        assertTrue(e.getMessage().contains("'parentcustomerid_id' and 'parentcustomerid_logicalname' columns"), e.getMessage());
        update("UPDATE contact SET parentcustomerid_id = '" + ALPINE + "', parentcustomerid_logicalname = 'account' WHERE contactid = '" + contact + "'");
        assertEquals(ALPINE, select("SELECT parentcustomerid FROM contact WHERE contactid = '" + contact + "'").get(0).get("parentcustomerid"));
    }

    @Test
    void batchesAndLastResultInfo() throws Exception {
        connection.setProperty(SettingNames.PAGE_SIZE, "1"); // the records to update are selected page by page
        assertEquals("2", update("UPDATE account SET address1_city = 'Kirkland', industrycode = 'Consulting' WHERE address1_city = 'Redmond'")
                .get(0).get("@affectedrows"));
        connection.setProperty(SettingNames.PAGE_SIZE, "50");
        AttributeRecord[] info = connection.getResultStore().select("SELECT * FROM LastResultInfo");
        assertEquals(2, info.length);
        assertEquals("true|1|" + ALPINE, info[1].get("Success") + "|" + info[1].get("AffectedRows") + "|" + info[1].get("Id"));
        assertEquals(2, select("SELECT name FROM account WHERE address1_city = 'Kirkland' AND industrycode = 'Consulting'").size());

        update("UPDATE account SET statecode = 'Inactive', statuscode = 'Inactive' WHERE address1_city = 'Kirkland'");
        assertEquals(2, select("SELECT name FROM account WHERE statecode = 'Inactive' AND address1_city = 'Kirkland'").size());
        update("UPDATE incident SET ownerid = '" + TEAM + "', owneridtype = 'team' WHERE title LIKE '%i%'");
        assertEquals(2, select("SELECT title FROM incident WHERE ownerid = '" + TEAM + "'").size());

        // a value the service refuses: each record's failure with its error
        assertEquals("0", update("UPDATE account SET numberofemployees = 'many' WHERE address1_city = 'Kirkland'").get(0).get("@affectedrows"));
        info = connection.getResultStore().select("SELECT * FROM LastResultInfo");
        assertEquals("false|0", info[0].get("Success") + "|" + info[0].get("AffectedRows"));
        assertTrue(info[0].get("ErrorMessage").contains("The value 'many' of 'numberofemployees'"), info[0].get("ErrorMessage"));
    }

    @Test
    void compositeKeyPartsResolveThroughTheirOwnColumns() throws Exception {
        Hashtable refs = new Hashtable();
        refs.put("name", QueryCommand.parse("UPDATE account SET name = 'Consulting|Redmond' WHERE accountid = '" + ALPINE + "'").getColumnSet().getColumns().get(0));
        Hashtable<String, ArrayList<String>> key = new Hashtable<>();
        key.put("name", new ArrayList<>(List.of("industrycode", "address1_city")));
        String xml = CrmXmlBuilder.buildKeyAttributes(null, connection.loadMetadata(null, null, "account"), refs, key, true);
        assertTrue(xml.contains("<c:key>industrycode</c:key>\n                  <c:value i:type=\"d:OptionSetValue\" xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\"><d:Value xmlns:d=\"http://schemas.microsoft.com/xrm/2011/Contracts\">3</d:Value>"), xml);
        assertTrue(xml.contains("<c:key>address1_city</c:key>\n                  <c:value i:type=\"d:string\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\">Redmond</c:value>"), xml);
    }

    @Test
    void negatedInListsInQueryExpressionMode() throws Exception {
        connection.putSetting("QueryExpression", "QueryMethod"); // the records to update are selected through a QueryExpression
        assertEquals("2", update("UPDATE account SET description = 'x' WHERE NOT (address1_city IN ('Redmond', 'Seattle'))").get(0).get("@affectedrows"));
        assertEquals("2", update("UPDATE account SET description = 'y' WHERE NOT (address1_city NOT IN ('Redmond'))").get(0).get("@affectedrows"));
    }

    @Test
    void combinedKeyConditionsAreKept() throws Exception {
        EntityMetadata listmember = new EntityMetadata(); // its combined key, as CrmTableMetadataProvider makes it
        listmember.addRow(new AttributeMetadata(null, null, "listmember", java.util.Map.of("ColumnName", "Id", "DataTypeName", "string", "IsKey", "true",
                "SourceColumnName", "listmemberid", "DataSourceDataType", "Uniqueidentifier", "extraCombineKey", "listid,entityid", "extraCombineType", "Lookup,Lookup")));
        Hashtable<String, EntityMetadata> md = new Hashtable<>();
        md.put("listmember", listmember);
        String criteria = FilterXmlBuilder.buildFilterCriteria((EntityCollection) QueryCommand.parse("SELECT Id FROM listmember WHERE Id IS NULL").getStatement(), md);
        assertTrue(criteria.contains("<a:AttributeName>listmemberid</a:AttributeName>\n                <a:Operator>Null</a:Operator>"), criteria);
        DialectException e = assertThrows(DialectException.class, () -> FilterXmlBuilder.buildFilterCriteria(
                (EntityCollection) QueryCommand.parse("SELECT Id FROM listmember WHERE Id = '" + ALPINE + "'").getStatement(), md));
        assertTrue(e.getMessage().contains("The value of Id must be two values"), e.getMessage());
    }

    @Test
    void refused() throws Exception {
        DialectException e = assertThrows(DialectException.class,
                () -> update("UPDATE account SET name = 'x' WHERE accountid = '10000000-0000-0000-0000-0000000000ff'"));
        assertTrue(e.getMessage().contains("account With Id = 10000000-0000-0000-0000-0000000000ff Does Not Exist"), e.getMessage());
        e = assertThrows(DialectException.class, () -> update("UPDATE listmember SET name = 'x' WHERE listmemberid = 'a'"));
        assertTrue(e.getMessage().contains("The ListMember table does not support the update operation"), e.getMessage());
    }
}
