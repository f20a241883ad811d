package FenreRo;

import org.xml.sax.Attributes;

/**
 * The parse context of an XML handler: the attributes of the element being read, and the
 * receiver that what the handler reads is handed to.
 */
class XmlReader implements XmlContext {
    private final XmlContext target;
    private Attributes attributes;

    XmlReader(XmlContext target) {
        this.target = target;
    }

    void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    int getAttributeCount() {
        return attributes == null ? 0 : attributes.getLength();
    }

    String getPrefix(int i) {
        String qname = attributes.getQName(i);
        int colon = qname.indexOf(':');
        return colon < 0 ? null : qname.substring(0, colon);
    }

    String getLocalName(int i) {
        String name = attributes.getLocalName(i);
        return StringUtils.isEmpty(name) ? attributes.getQName(i) : name;
    }

    String getValue(int i) {
        return attributes.getValue(i);
    }

    /** The value of the attribute of that local name, or null. */
    String getValue(String localName) {
        for (int i = 0; i < getAttributeCount(); i++) {
            if (localName.equals(getLocalName(i))) {
                return getValue(i);
            }
        }
        return null;
    }

    @Override
    public void handleResponse(Object data) throws DialectException {
        if (target != null) {
            target.handleResponse(data);
        }
    }
}
