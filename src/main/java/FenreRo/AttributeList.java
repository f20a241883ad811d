package FenreRo;

/** The columns (AttributeRef) or sort columns (SortColumn) of a statement. */
class AttributeList extends ColumnList<Object> {
}
