package FenreRo;

import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** Pushes an XML document, while enabled, to its listener as events (the JDK's SAX parser reads it). */
class RequestBuilder {
    private final HttpEventListener listener;
    private boolean enabled;

    RequestBuilder(HttpEventListener listener, Object options) {
        this.listener = listener;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void submit(String text) {
        if (!enabled || text == null) {
            return;
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler() {
                @Override
                public void startPrefixMapping(String prefix, String uri) {
                    listener.onPair(prefix, uri);
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    listener.onItem(uri, localName, qName, false);
                    for (int i = 0; i < attributes.getLength(); i++) {
                        listener.onProperty(attributes.getQName(i), attributes.getValue(i));
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    listener.onItemEnd(uri, localName, qName, false);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    listener.onMessage(new String(ch, start, length));
                }

                @Override
                public void processingInstruction(String target, String data) {
                    listener.onNotice(target + " " + data);
                }

                @Override
                public void warning(SAXParseException e) {
                    listener.onWarning(e.getMessage());
                }

                @Override
                public void endDocument() {
                    listener.onClose("");
                }
            });
        } catch (Exception e) {
            listener.onError(StringUtils.getMessageText(e));
        }
    }
}
