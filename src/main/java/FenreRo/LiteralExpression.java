package FenreRo;

/** A literal value of a statement, or a parameter (@name, ?) whose value is bound later. */
class LiteralExpression extends ReferenceInfo {
    private final String parameterName;

    LiteralExpression(ValueHolder value) {
        this(value, null);
    }

    LiteralExpression(ValueHolder value, String parameterName) {
        super(value);
        this.parameterName = parameterName;
    }

    /** The parameter's name, null for a literal. */
    String getParameterName() {
        return parameterName;
    }
}
