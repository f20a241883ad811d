package FenreRo;

/** A column of ORDER BY and its direction. */
class SortColumn {
    private final ColumnInfo column;
    private final SortOrder sortOrder;

    SortColumn(ColumnInfo column, SortOrder sortOrder) {
        this.column = column;
        this.sortOrder = sortOrder;
    }

    ColumnInfo getColumn() {
        return column;
    }

    String getColumnName() {
        return column.getName();
    }

    SortOrder getSortOrder() {
        return sortOrder;
    }
}
