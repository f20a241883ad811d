package FenreRo;

/** Two conditions joined by AND or OR, as the connector reads them (LogicalCondition is one). */
interface LogicalExpression extends CompoundValue {
    IdValue getLeft();

    LogicalOperator getOperator();

    IdValue getRight();
}
