package FenreRo;

/**
 * Base of the conditional template elements: compares the value of the attribute named by
 * 'attr' (of the current record, or of the item named by 'item' or before a '.') with the
 * element's value; the value "null" checks that the attribute does not exist.
 */
abstract class TemplateElement {
    protected Tag tag;
    protected AttributeExpression attribute;
    protected AttributeExpression item;
    protected AttributeExpression valueExpression;
    protected String action;
    protected String value;

    abstract String getElementName();

    boolean check(ValidationContext vc) {
        DataRow row = item != null ? vc.getRecord(item.evaluate(vc)) : vc.getCurrentRecord();
        String name = null;
        if (attribute != null) {
            name = attribute.evaluate(vc);
            int pos = name.indexOf('.');
            if (pos >= 0) {
                row = vc.getRecord(name.substring(0, pos));
                name = name.substring(pos + 1);
            }
        }
        String actual = null;
        if (row != null) {
            actual = name == null ? "" : (row.getCount(name) > 0 ? row.getValue(name) : null);
        }
        String expected = valueExpression != null ? valueExpression.evaluate(vc) : value;
        if ("null".equals(expected)) {
            return actual == null;
        }
        return expected != null && expected.equals(actual);
    }
}
