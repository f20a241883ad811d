package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** D3: the entity and option-set parsers on the CRM stand-in's answers to the connection's requests. */
class D3MetadataParsersTest extends CrmTestBase {
    private QueryContext context;
    private LoadRequest request;
    private AttributeRecord properties;

    @BeforeEach
    void start() {
        context = new QueryContext(connection);
        request = new LoadRequest(connection);
        properties = new PropertyBag();
        properties.set(FieldNames.ENDPOINT, context.getEndpoint());
    }

    @Test
    void allEntitiesAndOneEntity() throws Exception {
        // MetadataResponseHandler: one record per entity of RetrieveAllEntities
        AttributeRecord[] entities = request.query(new QueryContext.EntityOperation(true), properties);
        assertEquals(10, entities.length);
        assertEquals("account", entities[0].get("logicalname"));
        assertEquals("Account", entities[0].get(FieldNames.SCHEMA_NAME));
        assertEquals("accountid", entities[0].get("primaryidattribute"));
        assertEquals("Business that represents a customer.", entities[0].get("description"));
        assertEquals("", entities[2].get("description"));
        assertEquals("true", entities[0].get("isauditenabled"));
        assertEquals("Case", entities[3].get(FieldNames.DISPLAY_NAME));
        assertEquals("false", entities[4].get("isauditenabled"));

        // EntityMetadataParser: RetrieveEntity of one entity, with its object type code
        properties.set(FieldNames.ENTITY_NAME, "incident");
        AttributeRecord[] one = request.query(context.getLookupStrategy(), properties);
        assertEquals(1, one.length);
        assertEquals("incident", one[0].get("logicalname"));
        assertEquals("112", one[0].get(FieldNames.OBJECT_TYPE_CODE));
        assertEquals("incidentid", one[0].get("primaryidattribute"));

        // an entity the service lacks: its fault
        properties.set(FieldNames.ENTITY_NAME, "nosuchentity");
        ParseException e = assertThrows(ParseException.class, () -> request.query(context.getLookupStrategy(), properties));
        assertTrue(e.getMessage().contains("Could not find entity with name 'nosuchentity'"), e.getMessage());
    }

    @Test
    void optionSets() throws Exception {
        // OptionSetParser: the global option sets of RetrieveAllOptionSets, labels with their values
        AttributeRecord[] sets = request.query(new QueryContext.OptionSetsOperation(), properties);
        assertEquals(2, sets.length);
        assertEquals("new_region", sets[1].get("name"));
        assertEquals("true", sets[1].get("isglobal"));
        assertEquals("Picklist", sets[1].get("optionsettype"));
        assertEquals("Region", sets[1].get(FieldNames.DISPLAY_NAME));
        assertEquals("North,South,East,West", sets[1].get("labels"));
        assertEquals("North\t100000000\nSouth\t100000001\nEast\t100000002\nWest\t100000003\n", sets[1].get("values"));
        assertEquals("Sales regions. The new_region column should have one of the following values (North,South,East,West).", sets[1].get("description"));
    }

    @Test
    void entityEntriesKeepTheirOwnValues() throws Exception {
        // EntityMetadataParser: an entry without display name, description or audit flag takes none from the one before
        String label = "<%1$s><UserLocalizedLabel><Label>%2$s</Label></UserLocalizedLabel></%1$s>";
        String entry = "<KeyValuePairOfstringanyType><key>EntityMetadata</key><value>%s<LogicalName>%s</LogicalName></value></KeyValuePairOfstringanyType>";
        String xml = "<Envelope><Body><ExecuteResponse><ExecuteResult><Results>"
                + String.format(entry, String.format(label, "DisplayName", "Account") + String.format(label, "Description", "A customer.")
                        + "<IsAuditEnabled><Value>true</Value></IsAuditEnabled>", "account")
                + String.format(entry, "", "contact") + "</Results></ExecuteResult></ExecuteResponse></Body></Envelope>";
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        new EntityMetadataParser(new XmlContext() {
            @Override
            public void handleResponse(Object data) {
                rows.add(QueryContext.entityRow((EntityMetadataHolder) data));
            }
        }).parse(xml);
        assertEquals(2, rows.size());
        assertEquals("A customer.", rows.get(0).get("description"));
        assertEquals("contact", rows.get(1).get("logicalname"));
        assertNull(rows.get(1).get(FieldNames.DISPLAY_NAME));
        assertNull(rows.get(1).get("description"));
        assertNull(rows.get(1).get("isauditenabled"));
    }
}
