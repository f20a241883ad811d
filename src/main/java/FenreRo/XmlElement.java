package FenreRo;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** An element of a parsed {@link XmlDocument}. */
class XmlElement {
    private final Element element;
    private final boolean preserveWhitespace;

    XmlElement(Element element, boolean preserveWhitespace) {
        this.element = element;
        this.preserveWhitespace = preserveWhitespace;
    }

    String getName() {
        return element.getNodeName();
    }

    /** The element's own text (its text and CDATA children), trimmed unless whitespace is preserved. */
    String getXText() {
        StringBuilder text = new StringBuilder();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        return preserveWhitespace ? text.toString() : text.toString().trim();
    }

    int getAttributeCount() {
        return element.getAttributes().getLength();
    }

    String getAttributeName(int index) {
        return element.getAttributes().item(index).getNodeName();
    }

    String getAttributeValue(int index) {
        NamedNodeMap attributes = element.getAttributes();
        return attributes.item(index).getNodeValue();
    }
}
