package FenreRo;

/** Joins two conditions. */
enum LogicalOperator
{
    And,
    Or
}
