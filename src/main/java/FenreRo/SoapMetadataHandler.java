/*
 * Rewrites one property inside the entity metadata of a SOAP Execute response and reports whether
 * that update is allowed. nextState maps element nesting onto numbered states. Once a value
 * element that follows an EntityMetadata key is entered, nested tags and text are copied into a
 * buffer, and the property's text is replaced by the new value. When that element closes, the
 * buffer and any error become a MetadataUpdate passed to addUpdate. The flags persist across
 * callbacks, so one handler follows one document in order.
 */
package FenreRo;

/**
 * Copies the entity metadata of an Execute response while replacing the requested
 * property value, and records whether that property could be updated.
 */
class SoapMetadataHandler extends XmlHandler {
    
    /**
     * The captured metadata XML as it is being rebuilt.
     */
    private StringBuilder textContent = new StringBuilder();
    /**
     * Scratch buffer for attribute text; buildAttributes clears it after each tag that produces
     * attribute text.
     */
    private StringBuilder attributeBuffer = new StringBuilder();
    /**
     * True only between entering and leaving a state-16 element.
     */
    private boolean capturing = false;
    /**
     * Set when a key element whose text is EntityMetadata ends, so that later value elements are
     * captured.
     */
    private boolean inEntityMetadata = false;
    /**
     * Records that the new value replaced some text, which endElement uses to tell whether the
     * property exists.
     */
    private boolean valueWritten = false;
    private String propertyName;
    private String newValue;
    
    public SoapMetadataHandler(XmlContext context, String name, String value) {
        super(context);
        propertyName = name;
        newValue = value;
    }
    
    @Override
    public void characters(String value) {
        if (capturing) {
            int state = currentState();
            // Text of the property element or of its Value child is dropped and replaced by the
            // escaped new value.
            if (state == 17 || state == 20) {
                textContent.append(StringUtils.escapeXml(newValue));
                valueWritten = true;
            }
            else if (state == 18) {
                try {
                    // CanBeChanged text must read as true, or an error is recorded. The original
                    // text is still copied, without escaping.
                    if (!StringUtils.isTrue(value, false)) {
                        error = StringUtils.format("The property '{0}' can't be changed!", propertyName);
                    }
                    textContent.append(value);
                }
                catch (Exception err) {
                    error = StringUtils.format("The XML could not be parsed: {0}", StringUtils.getMessageText(err));
                }
            }
            else {
                // Other captured text is escaped again so that its special characters stay valid
                // in the rebuilt XML.
                textContent.append(StringUtils.escapeXml(value));
            }
        }
        super.characters(value);
    }
    
    @Override
    public void onEndTag(String namespace, String localName, String qname, boolean empty) {
        // The flag is checked after delegating, so a close tag is copied only if capture is still
        // on. Self-closing tags were already closed by appendOpenTag.
        super.onEndTag(namespace, localName, qname, empty);
        if (capturing && !empty) {
            appendCloseTag(textContent, localName);
        }
    }
    
    @Override
    public void onStartTag(String namespace, String localName, String qname, boolean empty) {
        // The flag is checked before delegating, so a tag is copied only if capture was already on
        // when it started.
        if (capturing) {
            appendOpenTag(textContent, localName, buildAttributes(), empty);
        }
        super.onStartTag(namespace, localName, qname, empty);
    }
    
    @Override
    protected void startElement(int state, String name) {
        switch (state) {
            case 16:
                capturing = true;
                break;
        }
    }
    
    @Override
    protected void endElement(int state, String name, String value) throws DialectException {
        switch (state) {
            case 8:
                // The text of the key element decides whether the following value holds entity
                // metadata.
                if (StringUtils.equalsIgnoreCase(value, "EntityMetadata")) {
                    inEntityMetadata = true;
                }
                break;
                
            case 16:
                // An error from parsing or from CanBeChanged comes first. Otherwise a missing
                // property is reported, and then any property other than IsArchivalEnabled or
                // IsAuditEnabled.
                MetadataUpdate update = new MetadataUpdate();
                update.value = textContent.toString();
                update.error = error;
                
                if (StringUtils.isEmpty(update.error)) {
                    if (!valueWritten) {
                        update.error = StringUtils.format("The property '{0}' doesn't exist!", propertyName);
                    }
                    else if (!StringUtils.equalsIgnoreCase(propertyName, "IsArchivalEnabled")
                            && !StringUtils.equalsIgnoreCase(propertyName, "IsAuditEnabled")) {
                        update.error = StringUtils.format("The UpdateEntityMetadata doesn't support updating property '{0}'!", propertyName);
                    }
                }
                
                addUpdate(update);
                // Clearing the buffer and the flag lets a later state-16 element start a fresh
                // capture.
                textContent.setLength(0);
                capturing = false;
                break;
        }
    }
    
    @Override
    protected int nextState(int state, String localName) {
        // Any element not expected from the current state maps to 255, and 255 maps to itself, so
        // the whole subtree under that element stays at 255.
        int next = 255;
        
        switch (state) {
            // The expected path is Envelope, Body, ExecuteResponse, ExecuteResult, Results,
            // KeyValuePairOfstringanyType, then key or value, with names matched regardless of
            // case.
            case 0:
                if (StringUtils.equalsIgnoreCase(localName, "Envelope")) {
                    next = 1;
                }
                break;
                
            case 1:
                if (StringUtils.equalsIgnoreCase(localName, "Body")) {
                    next = 3;
                }
                break;
                
            case 3:
                if (StringUtils.equalsIgnoreCase(localName, "ExecuteResponse")) {
                    next = 4;
                }
                break;
                
            case 4:
                if (StringUtils.equalsIgnoreCase(localName, "ExecuteResult")) {
                    next = 5;
                }
                break;
                
            case 5:
                if (StringUtils.equalsIgnoreCase(localName, "Results")) {
                    next = 6;
                }
                break;
                
            case 6:
                if (StringUtils.equalsIgnoreCase(localName, "KeyValuePairOfstringanyType")) {
                    next = 7;
                }
                break;
                
            case 7:
                if (StringUtils.equalsIgnoreCase(localName, "key")) {
                    next = 8;
                }
                else if (StringUtils.equalsIgnoreCase(localName, "value")) {
                    // A value reached after an EntityMetadata key goes straight to the capture
                    // state; any other value gets state 9.
                    if (inEntityMetadata) {
                        next = 16;
                    }
                    else {
                        next = 9;
                    }
                }
                break;
                
            case 9:
                // When the flag is set, any child of a state-9 value starts capture, whatever its
                // name.
                if (inEntityMetadata) {
                    next = 16;
                }
                break;
                
            case 16:
                // Inside captured metadata, only the element whose name matches the requested
                // property is tracked further.
                if (StringUtils.equalsIgnoreCase(localName, propertyName)) {
                    next = 17;
                }
                break;
                
            case 17:
                // Within the property, CanBeChanged is checked, the logical name is copied
                // unchanged, and Value is replaced.
                if (StringUtils.equalsIgnoreCase(localName, "CanBeChanged")) {
                    next = 18;
                }
                else if (StringUtils.equalsIgnoreCase(localName, "ManagedPropertyLogicalName")) {
                    next = 19;
                }
                else if (StringUtils.equalsIgnoreCase(localName, "Value")) {
                    next = 20;
                }
                break;

            default:
                next = 255;
                break;
        }
        
        return next;
    }
    
    private static void appendOpenTag(StringBuilder buffer, String name, String attributes, boolean empty) {
        buffer.append("<").append(name);
        if (!StringUtils.isEmpty(attributes)) {
            buffer.append(" ").append(attributes);
        }
        // Empty elements are written self-closed, as in <Value/>.
        if (empty) {
            buffer.append("/");
        }
        buffer.append(">");
    }
    
    private static void appendCloseTag(StringBuilder buffer, String name) {
        buffer.append("</").append(name).append(">");
    }
    
    private String buildAttributes() {
        int count = context.getAttributeCount();
        // Null is returned rather than an empty string, so appendOpenTag writes no attribute text.
        if (count == 0)
            return null;
        
        for (int i = 0; i < count; i++) {
            if (attributeBuffer.length() > 0)
                attributeBuffer.append(" ");
            
            String prefix = context.getPrefix(i);
            if (!StringUtils.isEmpty(prefix))
                attributeBuffer.append(prefix).append(":");
            
            // Each attribute is written as prefix:name="value" with the value escaped, or as
            // name="value" when it has no prefix.
            attributeBuffer.append(context.getLocalName(i)).append("=");
            attributeBuffer.append("\"").append(StringUtils.escapeXml(context.getValue(i))).append("\"");
        }
        
        if (attributeBuffer.length() == 0)
            return null;
        
        String str = attributeBuffer.toString();
        attributeBuffer.setLength(0);
        return str;
    }
}
