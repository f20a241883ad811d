package FenreRo;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document parsed by the JDK's parser, with a current element moved by XPath.
 * An XPath is a list of steps split by '/': "name", "name[n]", "[n]" (n-th child of any name,
 * counted from 1), "." and ".."; a path starting with '/' starts at the document.
 */
class XmlDocument {
    private String text = "";
    private Document dom;
    private Element current;
    private boolean enabled;
    private final Hashtable<String, String> options = new Hashtable<>();

    /** The owner and options are those of the component; the document keeps neither. */
    XmlDocument(Object source, Object translator) {
    }

    void reset() {
        text = "";
        dom = null;
        current = null;
        options.clear();
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Sets an option given as "Name=Value". */
    void setOption(String option) {
        int eq = option.indexOf('=');
        options.put(option.substring(0, eq).trim().toLowerCase(), option.substring(eq + 1).trim());
    }

    private boolean preserveWhitespace() {
        return StringUtils.toBoolean(options.get("preservewhitespace"), false);
    }

    void load(String text) {
        this.text = text;
    }

    /** Parses the loaded text; the current element becomes the root. */
    void parse() {
        if (!enabled) {
            return;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dom = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        } catch (Exception e) {
            throw new DataWindowException(0, "Invalid XML: " + e.getMessage());
        }
        current = dom.getDocumentElement();
    }

    XmlElement getElement() {
        return new XmlElement(current, preserveWhitespace());
    }

    Vector getChildren() {
        Vector children = new Vector();
        if (current != null) {
            for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    children.add(new XmlElement((Element) n, preserveWhitespace()));
                }
            }
        }
        return children;
    }

    int getChildCount() {
        return getChildren().size();
    }

    String getElementName() {
        return current == null ? "" : current.getNodeName();
    }

    String getText() {
        return current == null ? "" : getElement().getXText();
    }

    String getXPath() {
        return pathOf(current);
    }

    /** The XPath of the current element's parent; empty at the root. */
    String getParentPath() {
        if (current == null || !(current.getParentNode() instanceof Element)) {
            return "";
        }
        return pathOf((Element) current.getParentNode());
    }

    /** Moves to the path; fails when the path names no element. */
    void setXPath(String xpath) {
        if (!selectPath(xpath)) {
            throw new DataWindowException(0, "XPath not found: " + xpath);
        }
    }

    boolean hasPath(String path) {
        return resolve(path) != null;
    }

    /** Moves to the path and returns true, or stays and returns false when the path names no element. */
    boolean selectPath(String path) {
        Element e = resolve(path);
        if (e != null) {
            current = e;
        }
        return e != null;
    }

    /** The current element and its content as XML text. */
    String getSubTree() {
        if (current == null) {
            return "";
        }
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(current), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new DataWindowException(0, "Cannot write XML: " + e.getMessage());
        }
    }

    private Element resolve(String path) {
        if (dom == null) {
            return null;
        }
        Node node = path.startsWith("/") ? dom : current;
        for (String step : path.split("/")) {
            if (step.isEmpty() || step.equals(".")) {
                continue;
            }
            if (step.equals("..")) {
                node = node.getParentNode() instanceof Element ? node.getParentNode() : null;
            } else {
                node = child(node, step);
            }
            if (node == null) {
                return null;
            }
        }
        return node instanceof Element ? (Element) node : null;
    }

    /** The child named by one step: "name", "name[n]" or "[n]". */
    private static Element child(Node parent, String step) {
        String name = step;
        int position = 1;
        int open = step.indexOf('[');
        if (open >= 0 && step.endsWith("]")) {
            name = step.substring(0, open);
            try {
                position = Integer.parseInt(step.substring(open + 1, step.length() - 1).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name.isEmpty() || name.equals(n.getNodeName())) && --position == 0) {
                return (Element) n;
            }
        }
        return null;
    }

    /** "/root/child[n]/...", with [n] among same-named siblings when there are several. */
    private static String pathOf(Element e) {
        if (e == null) {
            return "";
        }
        StringBuilder path = new StringBuilder();
        for (Node n = e; n instanceof Element; n = n.getParentNode()) {
            int position = 0;
            int count = 0;
            for (Node s = n.getParentNode().getFirstChild(); s != null; s = s.getNextSibling()) {
                if (s instanceof Element && s.getNodeName().equals(n.getNodeName())) {
                    count++;
                    if (s == n) {
                        position = count;
                    }
                }
            }
            path.insert(0, "/" + n.getNodeName() + (count > 1 ? "[" + position + "]" : ""));
        }
        return path.toString();
    }
}
