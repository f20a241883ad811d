package FenreRo;

/** Two conditions joined together (LogicalExpression is one). */
interface CompoundValue {
    IdValue getLeft();

    IdValue getRight();
}
