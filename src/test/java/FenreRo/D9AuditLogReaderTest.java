package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class D9AuditLogReaderTest extends CrmTestBase {

    /** The rows "auditId objectId [rows@next]" the reader writes for the inputs (name, value pairs). */
    String read(String... inputs) throws Exception {
        ExecuteRequest request = new ExecuteRequest(connection);
        request.setProperty(FieldNames.ENTITY_NAME, "account");
        request.setProperty(FieldNames.OPERATION, "delete");
        for (int i = 0; i < inputs.length; i += 2) {
            if (inputs[i].startsWith("page")) request.setParameter(inputs[i], inputs[i + 1]);
            else request.setProperty(inputs[i], inputs[i + 1]);
        }
        new AuditLogReader().execute(request);
        StringBuilder sb = new StringBuilder();
        for (AttributeRecord r : request.getRows()) {
            sb.append(r.get("auditId").substring(33)).append(' ').append(r.get("Id").substring(33));
            sb.append(r.get("rows@next") == null ? "" : " " + r.get("rows@next")).append('\n');
        }
        return sb.toString();
    }

    @Test
    void deletionsPageByPage() throws Exception {
        assertEquals("001 0d1 2;account\n002 0d2\n", read(FieldNames.PAGE_SIZE, "2"));
        assertEquals("005 0d3\n", read(FieldNames.PAGE_SIZE, "2", FieldNames.PAGE_NUMBER, "2"));
    }

    @Test
    void deletionsBetweenDates() throws Exception {
        assertEquals("002 0d2\n005 0d3\n",
                read(FieldNames.CREATED_AFTER, "2023-06-10T00:00:00Z", FieldNames.CREATED_BEFORE, "2023-08-20T17:45:00Z"));
    }

    @Test
    void deletionsOfTheConfiguredEntityOnly() throws Exception {
        assertEquals("003 0d1\n", read(FieldNames.ENTITY_NAME, "contact"));
    }
}
