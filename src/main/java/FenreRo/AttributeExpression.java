package FenreRo;

/**
 * The text of a tag attribute; each [name] or [item.name] in it is replaced by that value
 * of the current record or of the named item when evaluated ("" if it has none).
 */
class AttributeExpression {
    private final String text;

    AttributeExpression(String text, Tag tag) {
        this.text = text == null ? "" : text;
    }

    String evaluate(ValidationContext vc) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        int open;
        while ((open = text.indexOf('[', pos)) >= 0) {
            int close = text.indexOf(']', open);
            if (close < 0) {
                break;
            }
            sb.append(text, pos, open);
            String ref = text.substring(open + 1, close).trim();
            int dot = ref.indexOf('.');
            DataRow row = dot >= 0 ? vc.getRecord(ref.substring(0, dot)) : vc.getCurrentRecord();
            String value = row == null ? null : row.getValue(ref.substring(dot + 1));
            sb.append(value == null ? "" : value);
            pos = close + 1;
        }
        return sb.append(text.substring(pos)).toString();
    }
}
