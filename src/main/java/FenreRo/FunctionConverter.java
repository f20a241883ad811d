package FenreRo;

/** Rewrites a function call that a target database writes differently. */
interface FunctionConverter {
    boolean matchesStrToDate(ColumnInfo expr);

    Expression translate(ColumnInfo ci) throws Exception;
}
