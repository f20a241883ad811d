package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** D5: the UpdateRequest procedure (UpdateRequestBuilder -> UpdateRequestHandler -> SoapFaultParser) on the CRM stand-in. */
class D5UpdateRequestTest extends CrmTestBase {
    private static final String ID = "10000000-0000-0000-0000-000000000004";

    @BeforeEach
    void signInScheme() {
        connection.setProperty("authscheme", "AzureAD");
    }

    private AttributeRecord update(String id, String json) throws Exception {
        LoadRequest request = new LoadRequest(connection);
        request.setProperty("Entityset", "account");
        request.setProperty("Id", id);
        request.setProperty("UpdateRequestAttributes", json);
        new UpdateRequestBuilder().persistSession(request);
        return request.getRows().get(0);
    }

    @Test
    void updatesTextOptionSetAndReference() throws Exception {
        AttributeRecord r = update(ID, "[{\"name\":\"name\",\"type\":\"String\",\"value\":\"Alpine & \\\"Co\\\"\"},"
                + "{\"name\":\"industrycode\",\"type\":\"OptionSetValue\",\"value\":\"3\"},"
                + "{\"name\":\"primarycontactid\",\"type\":\"EntityReference\",\"value\":{\"Id\":\"20000000-0000-0000-0000-000000000004\",\"LogicalName\":\"contact\"}}]");
        assertEquals("true", r.get("success"));

        QueryContext context = new QueryContext(connection);
        AttributeRecord p = new PropertyBag();
        p.set(FieldNames.ENDPOINT, context.getEndpoint());
        p.set("fetchxml", "<fetch><entity name=\"account\"><attribute name=\"name\"/><attribute name=\"industrycode\"/>"
                + "<attribute name=\"primarycontactid\"/><filter><condition attribute=\"accountid\" operator=\"eq\" value=\"" + ID + "\"/></filter></entity></fetch>");
        AttributeRecord row = new LoadRequest(connection).query(context.createRowSet(), p)[0];
        assertEquals("Alpine & \"Co\"", row.get("name"));
        assertEquals("Consulting", row.get("industrycode"));
        assertEquals("20000000-0000-0000-0000-000000000004", row.get("primarycontactid_id"));
    }

    @Test
    void faultsAndUnsupportedType() throws Exception {
        // the service's fault: success false with its code and message
        AttributeRecord r = update("10000000-0000-0000-0000-0000000000ff", "[{\"name\":\"name\",\"type\":\"String\",\"value\":\"x\"}]");
        assertEquals("false", r.get("success"));
        assertFalse(StringUtils.isEmpty(r.get("errorcode")));
        assertTrue(r.get("errormessage").contains("10000000-0000-0000-0000-0000000000ff"), r.get("errormessage"));
        r = update(ID, "[{\"name\":\"industrycode\",\"type\":\"OptionSetValue\",\"value\":\"77\"}]");
        assertEquals("false", r.get("success"));
        assertTrue(r.get("errormessage").contains("outside the valid range"), r.get("errormessage"));

        DialectException e = assertThrows(DialectException.class,
                () -> update(ID, "[{\"name\":\"revenue\",\"type\":\"Money\",\"value\":\"5\"}]"));
        assertTrue(e.getMessage().contains("The 'Money' type for values is not supported."), e.getMessage());
    }
}
