/*
 * Builds its transformer from the inherited config and context, with a visitor bound to itself.
 */
package FenreRo;

public class DefaultTransformer extends XmlModelBase implements UpdateStrategy, XmlContext {

	@Override
	protected CrmRequest createTransformer() {

		return CrmRequest.create(transformerConfig, new XmlNodeVisitor(this), transformerContext);

	}

}
