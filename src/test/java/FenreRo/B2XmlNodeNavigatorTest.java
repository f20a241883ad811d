package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class B2XmlNodeNavigatorTest {
    private static final String XML = "<fetch><entity name=\"account\">"
            + "<attribute name=\"a\"/><link-entity name=\"contact\"/><attribute name=\"b\">  x &amp; y </attribute>"
            + "</entity></fetch>";

    @Test
    void xpathPropertiesAndChildren() {
        XmlNavigator nav = new XmlNavigator();
        nav.load(XML);
        nav.setProperty("XPath", "/fetch/entity");
        assertEquals("3", nav.getProperty("XChildCount"));
        assertEquals("link-entity", nav.getProperty("XChildName", 1));
        assertEquals("x & y", nav.getProperty("XChildXText", 2));
        assertEquals("entity", nav.getProperty("XElement"));
        assertEquals("/fetch", nav.getProperty("XParent"));

        nav.setProperty("XPath", "/fetch/entity/attribute[2]");
        assertEquals("/fetch/entity/attribute[2]", nav.getProperty("XPath"));
        assertEquals("x & y", nav.getProperty("XText"));
        assertEquals("<attribute name=\"b\">  x &amp; y </attribute>", nav.getProperty("XSubTree"));

        nav.setProperty("XPath", "/fetch/entity/[2]");
        assertEquals("link-entity", nav.getElementName());
        assertEquals("name", nav.getAttributeName(0));
        assertEquals("contact", nav.getAttributeValue(0));
        assertFalse(nav.evaluatePath("/fetch/entity/attribute[3]"));
        assertThrows(DataWindowException.class, () -> nav.setXPath("/fetch/nothing"));
        assertEquals("/fetch/entity/link-entity", nav.getXPath());
    }

    @Test
    void preserveWhitespaceAppliesOnNextLoad() {
        XmlNavigator nav = new XmlNavigator();
        nav.setProperty("XMLPreserveWhitespace", "true");
        assertEquals("True", nav.getProperty("XMLPreserveWhitespace"));
        nav.load(XML);
        nav.moveTo("/fetch/entity/attribute[2]");
        assertEquals("  x & y ", nav.getText());
        assertThrows(DataWindowException.class, () -> nav.getProperty("NoSuchProperty"));
    }
}
