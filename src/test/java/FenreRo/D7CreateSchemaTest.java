package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class D7CreateSchemaTest extends CrmTestBase {
    @TempDir
    Path dir;

    /** Runs CreateSchema (a null location: no file, the schema comes back as filedata); gives its output row. */
    AttributeRecord create(String table, String query, Path location) throws Exception {
        MetadataProvider connection = connect();
        connection.setProperty("WriteToFile", String.valueOf(location != null));
        LoadRequest request = new LoadRequest(connection);
        request.setParameter("TableName", table);
        request.setParameter("Query", query);
        request.setParameter("Location", location == null ? null : location.toString());
        new CreateSchemaCommand().persistSession(request);
        assertEquals("true", request.getRows().get(0).get("Success"));
        return request.getRows().get(0);
    }

    /** "title standard op | column:type ... | fetchxml" of a schema file's text. */
    static String read(byte[] schema) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(schema)).getDocumentElement();
        Element info = (Element) root.getElementsByTagName("rsb:info").item(0);
        StringBuilder sb = new StringBuilder(info.getAttribute("title") + " " + info.getAttribute("other:IsStandardTable") + " "
                + ((Element) root.getElementsByTagName("rsb:call").item(0)).getAttribute("op") + " |");
        NodeList attrs = root.getElementsByTagName("attr");
        for (int i = 0; i < attrs.getLength(); i++) {
            sb.append(' ').append(((Element) attrs.item(i)).getAttribute("name")).append(':').append(((Element) attrs.item(i)).getAttribute("xs:type"));
        }
        return sb.append(" | ").append(info.getAttribute("other:fetchxml").replaceAll("\\s+", " ")).toString();
    }

    @Test
    void schemaOfASavedViewAndOfQueries() throws Exception {
        AttributeRecord view = create("Active Accounts", null, dir);
        assertEquals(dir.resolve("Active Accounts.rsd").toString(), view.get("SchemaFile"));
        String s = read(Files.readAllBytes(dir.resolve("Active Accounts.rsd")));
        assertTrue(s.startsWith("Active Accounts true dynamicscrmadoExecuteSelect | Name:string Id:string Revenue:decimal Primarycontactid:string Industrycode:string | <fetch"), s);

        s = read(Files.readAllBytes(Paths.get(create("Big", "SELECT name, revenue FROM account WHERE numberofemployees > 10", dir).get("SchemaFile"))));
        assertTrue(s.matches("Big false dynamicscrmadoExecuteSelect \\| Name:string Revenue:decimal \\| <fetch.*<condition attribute=\"numberofemployees\" operator=\"gt\" value=\"10\".*"), s);

        String fetch = "<fetch><entity name=\"contact\"><attribute name=\"fullname\"/><attribute name=\"birthdate\"/></entity></fetch>";
        AttributeRecord data = create("People", fetch, null);
        assertEquals("People false dynamicscrmadoExecuteSelect | Fullname:string Birthdate:datetime | " + fetch,
                read(Base64.getDecoder().decode(data.get("filedata"))));
    }

    @Test
    void fetchXmlWithAnUppercaseEntityName() throws Exception {
        String fetch = "<fetch><entity name=\"Contact\"><attribute name=\"fullname\"/></entity></fetch>";
        assertEquals("People false dynamicscrmadoExecuteSelect | Fullname:string | " + fetch,
                read(Base64.getDecoder().decode(create("People", fetch, null).get("filedata"))));
    }

    @Test
    void selectStarHasAllTheTableColumns() throws Exception {
        String table = read(Base64.getDecoder().decode(create("team", null, null).get("filedata")));
        String star = read(Base64.getDecoder().decode(create("Teams", "SELECT * FROM team", null).get("filedata")));
        assertEquals(table.split("\\|")[1], star.split("\\|")[1], star);
    }

    @Test
    void columnSetViewAndUnknownView() throws Exception {
        String s = read(Files.readAllBytes(Paths.get(create("Open Cases", null, dir).get("SchemaFile"))));
        assertTrue(s.startsWith("Open Cases false dynamicscrmadoExecuteSelect | Title:string Customerid:string | "), s);
        assertTrue(s.contains("<entity name=\"incident\"> <order attribute=\"title\" descending=\"false\" /> <order attribute=\"modifiedon\" descending=\"true\" /> "
                + "<attribute name=\"title\"/> <attribute name=\"customerid\"/> <filter type=\"and\" ><condition attribute=\"statecode\" value=\"0\" operator=\"eq\" />"), s);

        ParseException e = assertThrows(ParseException.class, () -> create("No Such View", null, dir));
        assertEquals("There's no pre-defined query for 'No Such View'", e.getMessage());
    }
}
