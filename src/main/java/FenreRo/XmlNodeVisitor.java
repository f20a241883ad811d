package FenreRo;

/** An XML handler that reads no particular states: what it reads goes to its context (see XmlHandler). */
class XmlNodeVisitor extends XmlHandler {
    XmlNodeVisitor(XmlContext context) {
        super(context);
    }
}
