package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** D2: the columns of a table or a saved view from the CRM stand-in, and the connector's start-up. */
class D2CrmTableMetadataTest extends CrmTestBase {
    private List<AttributeRecord> columns(String table) throws Exception {
        LoadRequest request = new LoadRequest(connection);
        request.setProperty("Table", table);
        new CrmTableMetadataProvider().persistSession(request);
        return request.getRows();
    }

    private static AttributeRecord column(List<AttributeRecord> rows, String name) {
        for (AttributeRecord r : rows) {
            if (name.equals(r.get("ColumnName"))) {
                return r;
            }
        }
        throw new AssertionError("no column " + name);
    }

    @Test
    void tableColumnsAndStartup() throws Exception {
        connection.setProperty("languageCode", "auto");
        connection.setProperty("DefaultPrecision", "auto");
        List<AttributeRecord> rows = columns("account");
        // start-up: RetrieveVersion and the organization record, kept on the connection
        assertEquals("9.2.24021.202", connection.getProperty("_persist_serverversion"));
        assertEquals("1033", connection.getProperty("_persist_languagecode"));
        assertEquals("2", connection.getProperty("_persist_pricingprecision"));

        assertEquals(19, rows.size());
        AttributeRecord id = rows.get(0);
        assertEquals("Id", id.get("ColumnName"));
        assertEquals("true", id.get("IsKey"));
        assertEquals("accountid", id.get("SourceColumnName"));
        AttributeRecord revenue = column(rows, "Revenue");
        assertEquals("decimal", revenue.get("DataTypeName"));
        assertEquals("17", revenue.get("NumericPrecision"));
        assertEquals("2", revenue.get("NumericScale"));
        assertEquals("true", column(rows, "Createdon").get("IsReadOnly"));
        assertEquals("160", column(rows, "Name").get("ColumnSize"));
        assertEquals("true", column(rows, "Name").get("IsRequired"));
        assertEquals("Accounting\t1\nAgriculture\t2\nConsulting\t3\nRetail\t4\n", column(rows, "Industrycode").get("Values"));
        AttributeRecord owner = column(rows, "Ownerid");
        assertEquals("systemuser,team", owner.get("referenceTo"));
        assertEquals("systemuser.systemuserid,team.teamid", owner.get("References"));
    }

    @Test
    void viewColumns() throws Exception {
        connection.setProperty("languageCode", "1031");
        connection.setProperty("DefaultPrecision", "4");
        List<AttributeRecord> rows = columns("Active Accounts");
        assertEquals("1031", connection.getProperty("_persist_languagecode"));
        assertEquals("4", connection.getProperty("_persist_pricingprecision"));

        List<String> names = new ArrayList<String>();
        for (AttributeRecord r : rows) {
            names.add(r.get("ColumnName"));
            assertEquals("true", r.get("IsReadOnly"));
        }
        assertEquals(List.of("Name", "Id", "Revenue", "Primarycontactid", "Industrycode"), names);
        assertEquals("true", column(rows, "Id").get("IsKey"));
    }

    @Test
    void optionValuesAndTypes() throws Exception {
        String picklist = "Accounting\t1\nRetail\t4\n";
        assertEquals("4", DynamicsCrmConnector.resolveOptionValue("industrycode", "Picklist", "retail", picklist, null));
        DialectException bad = assertThrows(DialectException.class,
                () -> DynamicsCrmConnector.resolveOptionValue("industrycode", "Picklist", "Farming", picklist, null));
        assertTrue(bad.getMessage().contains("Accounting,Retail"), bad.getMessage());
        assertEquals("2", DynamicsCrmConnector.resolveOptionValue("statuscode", "Status", "Inactive", "Active\t1\t0\nInactive\t2\t1\n", "1"));
        assertEquals("team", DynamicsCrmConnector.resolveOptionValue("ownerid", "Owner", "Team", "systemuser\nteam", null));
        assertEquals("1,4", DynamicsCrmConnector.resolveOptionValue("codes", "multipicklist", "Accounting;Retail", picklist, null));

        DynamicsCrmConnector connector = new DynamicsCrmConnector();
        assertEquals("decimal", connector.mapAttributeType("Money", "MoneyType"));
        assertEquals("varbinary", connector.mapAttributeType("Virtual", "ImageType"));
        assertEquals("string", connector.mapAttributeType("Virtual", "MultiSelectPicklistType"));
        assertThrows(DialectException.class, () -> connector.mapAttributeType("File", "FileType"));
    }

    @Test
    void partyListThenLookupTargets() throws Exception {
        // a party-list attribute does not turn the next lookup's targets into option names
        String attr = "<c:AttributeMetadata i:type=\"c:LookupAttributeMetadata\"><c:AttributeType>%s</c:AttributeType>"
                + "<c:LogicalName>%s</c:LogicalName><c:Targets><d:string>account</d:string><d:string>%s</d:string></c:Targets></c:AttributeMetadata>";
        String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:c=\"urn:c\" xmlns:d=\"urn:d\"><s:Body><ExecuteResponse><ExecuteResult><Results><KeyValuePairOfstringanyType>"
                + "<key>EntityMetadata</key><value><c:Attributes>" + String.format(attr, "PartyList", "to", "contact")
                + String.format(attr, "Lookup", "regardingobjectid", "incident")
                + "</c:Attributes></value></KeyValuePairOfstringanyType></Results></ExecuteResult></ExecuteResponse></s:Body></s:Envelope>";
        Map<String, String> targets = new LinkedHashMap<String, String>();
        new AttributeMetadataHandler(new XmlContext() {
            @Override
            public void handleResponse(Object data) {
                AttributeInfo a = (AttributeInfo) data;
                targets.put(a.logicalName, a.optionNames + "|" + a.lookupTargets);
            }
        }).parse(xml);
        assertEquals("account,contact|", targets.get("to"));
        assertEquals("|account,incident", targets.get("regardingobjectid"));
    }

    @Test
    void attributeRecordWithoutKey() throws Exception {
        // a record the service hands without a key value is an ordinary column
        LoadRequest request = new LoadRequest(connection) {
            @Override
            public void execute(UpdateStrategy operation, AttributeRecord properties, QueryListener listener) throws ParseException {
                super.execute(operation, properties, listener);
                if (listener instanceof CrmTableMetadataProvider) {
                    AttributeRecord r = new PropertyBag();
                    r.set("type", "String");
                    r.set(FieldNames.SCHEMA_NAME, "new_note");
                    r.set("internalname", "new_note");
                    r.set("datasourcecolumnname", "new_note");
                    r.set("size", "100");
                    try {
                        listener.addRecord(r);
                    } catch (DialectException e) {
                        throw BaseFetchLoader.narrow(e);
                    }
                }
            }
        };
        request.setProperty("Table", "team");
        new CrmTableMetadataProvider().persistSession(request);
        AttributeRecord note = column(request.getRows(), "new_note");
        assertEquals("false", note.get("IsKey"));
        assertEquals("100", note.get("ColumnSize"));
    }
}
