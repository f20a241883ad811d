package FenreRo;

/** Conditions joined by AND/OR, as the QueryExpression builder reads them (LogicalCondition is one). */
interface LogicalFilter extends LogicalExpression {
}
