package FenreRo;

/** Two conditions joined by AND or OR. */
class LogicalCondition extends IdValue implements LogicalFilter
{
    private final IdValue left;
    private final LogicalOperator operator;
    private final IdValue right;

    LogicalCondition(IdValue left, LogicalOperator operator, IdValue right)
    {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public IdValue getLeft()
    {
        return left;
    }

    public LogicalOperator getOperator()
    {
        return operator;
    }

    public IdValue getRight()
    {
        return right;
    }
}
