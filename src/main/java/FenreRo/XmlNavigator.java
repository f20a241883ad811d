package FenreRo;

/** The concrete XML navigator: loads XML text and moves over it by XPath. */
class XmlNavigator extends XmlNodeNavigator {
    XmlNavigator() {
        super(null, null);
    }

    /** Moves to the element named by the XPath. */
    void moveTo(String xpath) {
        setXPath(xpath);
    }

    int getAttributeCount() {
        return document.getElement().getAttributeCount();
    }

    String getAttributeName(int index) {
        return document.getElement().getAttributeName(index);
    }

    String getAttributeValue(int index) {
        return document.getElement().getAttributeValue(index);
    }

    String getChildName(int index) {
        return ((XmlElement) getChildren().get(index)).getName();
    }

    String getOuterXml() {
        return getSubTree();
    }
}
