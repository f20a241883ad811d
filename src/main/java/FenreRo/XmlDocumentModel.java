/*
 * Creates the root request from the root config and context, with a node visitor over this model.
 */
package FenreRo;

public class XmlDocumentModel extends XmlModelBase implements UpdateStrategy, XmlContext {
    
    @Override
    protected CrmRequest createRoot() {
        return CrmRequest.create(rootConfig, new XmlNodeVisitor(this), rootContext);
    }
}
