package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class B3AtomEntryBuilderTest {
    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    private static ResponseRecord record() {
        ResponseRecord r = new ResponseRecord();
        r.put("rss:title", "Q&A <1>");
        r.put("rss:link", "http://example.org/a?x=1&y=2");
        r.put("rss:guid", "42");
        r.addValue("rss:category", "news");
        r.addValue("rss:category", "tech");
        r.put("rss:enclosure@url", "http://example.org/a.mp3");
        r.put("rss:enclosure@length", "123");
        r.put("dc:creator", "Ann <ann@example.org>");
        r.setNamespace("dc", "http://purl.org/dc/elements/1.1/");
        r.put("price", "5 & 6");
        return r;
    }

    @Test
    void rssItem() throws Exception {
        Element item = parse(new AtomEntryBuilder(null, false, record()).toXml());
        assertEquals("item", item.getNodeName());
        assertEquals("Q&A <1>", item.getElementsByTagName("title").item(0).getTextContent());
        assertEquals("false", ((Element) item.getElementsByTagName("guid").item(0)).getAttribute("isPermaLink"));
        assertEquals(2, item.getElementsByTagName("category").getLength());
        assertEquals("123", ((Element) item.getElementsByTagName("enclosure").item(0)).getAttribute("length"));
        assertEquals("Ann <ann@example.org>",
                item.getElementsByTagNameNS("http://purl.org/dc/elements/1.1/", "creator").item(0).getTextContent());
        assertEquals("5 & 6", item.getElementsByTagName("x:price").item(0).getTextContent());
        // custom fields are summed up in an escaped HTML table
        assertTrue(item.getElementsByTagName("description").item(0).getTextContent()
                .contains("<td>dc:creator</td><td>Ann &lt;ann@example.org&gt;</td>"));
    }

    @Test
    void atomEntry() throws Exception {
        AtomEntryBuilder builder = new AtomEntryBuilder(null, false, record());
        builder.isFeed = true;
        Element entry = parse(builder.toXml());
        assertEquals("entry", entry.getNodeName());
        assertEquals("Q&A <1>", entry.getElementsByTagName("title").item(0).getTextContent());
        assertEquals("http://www.feedhub.example/42", entry.getElementsByTagName("id").item(0).getTextContent());
        NodeList links = entry.getElementsByTagName("link");
        assertEquals(2, links.getLength());
        Element alternate = (Element) links.item(0);
        Element enclosure = (Element) links.item(1);
        assertEquals("http://example.org/a?x=1&y=2", alternate.getAttribute("href"));
        assertEquals("", alternate.getAttribute("length"));
        assertEquals("enclosure", enclosure.getAttribute("rel"));
        assertEquals("123", enclosure.getAttribute("length"));
        assertEquals(1, entry.getElementsByTagName("updated").getLength());
        assertEquals("5 & 6", entry.getElementsByTagName("x:price").item(0).getTextContent());
    }

    @Test
    void categoryDomainsAreAttributesOfTheirCategories() throws Exception {
        ResponseRecord r = record();
        r.addValue("rss:category@domain", "http://example.org/topics");
        Element item = parse(new AtomEntryBuilder(null, false, r).toXml());
        NodeList categories = item.getElementsByTagName("category");
        assertEquals(2, categories.getLength());
        assertEquals("news", categories.item(0).getTextContent());
        assertEquals("http://example.org/topics", ((Element) categories.item(0)).getAttribute("domain"));
    }

    @Test
    void atomEntryWithoutDescriptionClosesTheSummaryTable() throws Exception {
        AtomEntryBuilder builder = new AtomEntryBuilder(null, false, record());
        builder.isFeed = true;
        builder.includeDescription = false;
        Element entry = parse(builder.toXml());
        Element table = (Element) entry.getElementsByTagName("content").item(0).getFirstChild().getFirstChild();
        assertEquals("table", table.getNodeName());
        assertEquals(3, table.getElementsByTagName("tr").getLength());
    }
}
