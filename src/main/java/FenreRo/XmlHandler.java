package FenreRo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX-style state-machine reader of a service answer (the JDK's parser does the parsing).
 * Each element's local name moves its parent's state to a new one (nextState; 255 = unknown);
 * when an element's start tag has been read the start hook runs, when it closes the value
 * hook runs with its text. What the handler reads is handed to its context.
 */
class XmlHandler {
    protected final XmlReader context;
    protected String error;
    /** The raw text of the element being closed. */
    protected StringBuilder buffer = new StringBuilder();

    private final ArrayList<Integer> states = new ArrayList<Integer>();
    private final ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
    private String elementType;

    protected XmlHandler(XmlContext context) {
        this.context = context instanceof XmlReader ? (XmlReader) context : new XmlReader(context);
    }

    /** The handler reading an update answer, its faults included (FaultDetails). */
    static XmlHandler forUpdateResponse(XmlContext context) {
        return new SoapFaultParser(context);
    }

    /** The handler reading a page of audit records (AuditPage). */
    static XmlHandler forAuditPage(XmlContext context) {
        return new AuditPage.Parser(context);
    }

    // ---- the hooks: the state an element moves its parent's state to (255 = unknown), the
    // start hook (the start tag has been read; its attributes are readable) and the value
    // hook (the element has closed; value is its text)
    protected int nextState(int state, String name) {
        return 255;
    }

    protected void startElement(int state, String name) throws DialectException {
    }

    protected void endElement(int state, String name, String value) throws DialectException {
    }

    // ---- what was read goes to the context
    protected void addResult(Object item) {
        deliver(item);
    }

    protected void addMetadata(Object item) {
        deliver(item);
    }

    protected void addAttribute(Object item) {
        deliver(item);
    }

    protected void addRelationship(Object item) {
        deliver(item);
    }

    protected void addOptionSet(Object item) {
        deliver(item);
    }

    protected void addUpdate(Object item) {
        deliver(item);
    }

    protected void setResult(Object item) {
        deliver(item);
    }

    protected void addRow(Object item) {
        deliver(item);
    }

    private void deliver(Object item) {
        try {
            context.handleResponse(item);
        } catch (DialectException e) {
            throw new Failure(e);
        }
    }

    // ---- element state
    protected int currentState() {
        return states.isEmpty() ? 0 : states.get(states.size() - 1);
    }

    /** The xsi:type of the element whose start tag was read last, without its prefix. */
    protected String getElementType() {
        return elementType;
    }

    // ---- events, in document order. The start tag's event is onStartTag (the start tag has
    // ended; empty when the element has no content), the closing event is onEndTag.
    public void onStartTag(String namespace, String localName, String qname, boolean empty) {
        states.add(nextState(currentState(), localName));
        texts.add(new StringBuilder());
        String type = context.getValue("type");
        elementType = type == null ? null : type.substring(type.indexOf(':') + 1);
        try {
            startElement(currentState(), localName);
        } catch (DialectException e) {
            throw new Failure(e);
        }
    }

    public void onEndTag(String namespace, String localName, String qname, boolean empty) {
        int state = currentState();
        buffer = texts.get(texts.size() - 1);
        try {
            endElement(state, localName, buffer.toString());
        } catch (DialectException e) {
            throw new Failure(e);
        }
        states.remove(states.size() - 1);
        texts.remove(texts.size() - 1);
    }

    public void characters(String value) {
        if (!texts.isEmpty()) {
            texts.get(texts.size() - 1).append(value);
        }
    }

    /** Reads the document, running the hooks. */
    public void parse(String xml) throws DialectException {
        parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    public void parse(InputStream in) throws DialectException {
        states.clear();
        texts.clear();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(new InputSource(in), new Events());
        } catch (Failure f) {
            throw f.cause;
        } catch (Exception e) {
            throw ErrorFactory.create("The XML could not be parsed: {0}", StringUtils.getMessageText(e));
        }
    }

    /** Turns SAX events into the handler's events; a start tag is held until it is known whether the element is empty. */
    private final class Events extends DefaultHandler {
        private String[] pending;
        private Attributes pendingAttributes;

        private void flush(boolean empty) {
            if (pending != null) {
                String[] p = pending;
                pending = null;
                context.setAttributes(pendingAttributes);
                XmlHandler.this.onStartTag(p[0], p[1], p[2], empty);
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            flush(false);
            pending = new String[] {uri, localName, qName};
            pendingAttributes = new AttributesImpl(attributes);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            boolean empty = pending != null;
            flush(true);
            XmlHandler.this.onEndTag(uri, localName, qName, empty);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            flush(false);
            XmlHandler.this.characters(new String(ch, start, length));
        }
    }

    /** Carries a hook's exception through the SAX parser. */
    private static final class Failure extends RuntimeException {
        final DialectException cause;

        Failure(DialectException cause) {
            super(cause);
            this.cause = cause;
        }
    }
}
