package FenreRo;

import java.util.List;

/** A function call or operator (e.g. NEGATE) over argument expressions; the operator is its name. */
class ExpressionNode extends ColumnInfo {
    private final String qualifier;
    private final ColumnList<Expression> arguments = new ColumnList<>();

    ExpressionNode(String name, List<Expression> arguments) {
        this(name, null, arguments);
    }

    ExpressionNode(String name, String qualifier, List<Expression> arguments) {
        super(null, name);
        this.qualifier = qualifier;
        this.arguments.addAll(arguments);
    }

    public String getOperator() {
        return name;
    }

    public boolean hasQualifier() {
        return !StringUtils.isEmpty(qualifier);
    }

    public String getQualifier() {
        return qualifier;
    }

    public ColumnList<Expression> getArguments() {
        return arguments;
    }

    public ColumnList<Expression> getExpressions() {
        return arguments;
    }
}
