package FenreRo;

/** A comparison: left operand, operator (a {@link ComparisonOperator} text) and right operand. */
class GuidIdValue extends IdValue
{
    private final Expression left;
    private final String operator;
    private final Expression right;

    GuidIdValue(Expression left, String operator, Expression right)
    {
        this.left = left;
        // interned, so that the operator compares equal (==) to the ComparisonOperator constants
        this.operator = operator == null ? null : operator.intern();
        this.right = right;
    }

    public Expression getLeft()
    {
        return left;
    }

    public String getOperator()
    {
        return operator;
    }

    public Expression getRight()
    {
        return right;
    }

    /** The compared column: the left operand. */
    public Expression getAttribute()
    {
        return left;
    }

    /** The value compared with: the right operand. */
    public Expression getOperand()
    {
        return right;
    }
}
