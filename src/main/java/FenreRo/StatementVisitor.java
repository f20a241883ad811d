package FenreRo;

/** Visits parsed statements (see ColumnSet.visit). */
interface StatementVisitor {
}
