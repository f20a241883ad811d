package FenreRo;

/** The comparison operators of a condition, as their SQL text (callers compare them by == and by text). */
final class ComparisonOperator
{
    static final String EQUAL = "=";
    static final String BIGGER = ">";
    static final String SMALLER_EQUAL = "<=";

    private ComparisonOperator()
    {
    }
}
