package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** D6: the UpdateEntityMetadata procedure (SoapMetadataHandler rewrites the property, UpdateEntity sends it) on the CRM stand-in. */
class D6UpdateEntityMetadataTest extends CrmTestBase {

    @BeforeEach
    void signInScheme() {
        connection.setProperty("authscheme", "AzureAD");
    }

    private LoadRequest run(String entity, String name, String value) throws Exception {
        LoadRequest request = new LoadRequest(connection);
        request.setProperty("EntitySet", entity);
        request.setProperty("PropertyName", name);
        request.setProperty("PropertyValue", value);
        new UpdateEntityMetadataCommand().persistSession(request);
        return request;
    }

    private String entityValue(String entity, String field) throws Exception {
        QueryContext context = new QueryContext(connection);
        AttributeRecord p = new PropertyBag();
        p.set(FieldNames.ENDPOINT, context.getEndpoint());
        p.set(FieldNames.ENTITY_NAME, entity);
        return new LoadRequest(connection).query(context.getLookupStrategy(), p)[0].get(field);
    }

    @Test
    void updatesAuditFlag() throws Exception {
        assertEquals("true", entityValue("account", "isauditenabled"));
        assertEquals("true", run("account", "IsAuditEnabled", "false").getRows().get(0).get("success"));
        assertEquals("false", entityValue("account", "isauditenabled"));
    }

    @Test
    void escapesLabels() throws Exception {
        assertEquals("true", run("quote", "IsAuditEnabled", "true").getRows().get(0).get("success"));
        assertEquals("true", entityValue("quote", "isauditenabled"));
        assertEquals("R&D <x>", entityValue("quote", "description"));
    }

    @Test
    void handlerErrors() throws Exception {
        DialectException e = assertThrows(DialectException.class, () -> run("account", "IsCustomEntity", "true"));
        assertTrue(e.getMessage().contains("doesn't support updating property 'IsCustomEntity'"), e.getMessage());
        e = assertThrows(DialectException.class, () -> run("contact", "IsArchivalEnabled", "true"));
        assertTrue(e.getMessage().contains("The property 'IsArchivalEnabled' can't be changed!"), e.getMessage());
        e = assertThrows(DialectException.class, () -> run("account", "NoSuchProperty", "true"));
        assertTrue(e.getMessage().contains("The property 'NoSuchProperty' doesn't exist!"), e.getMessage());
    }
}
