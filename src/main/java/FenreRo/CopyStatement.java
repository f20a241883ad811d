package FenreRo;

/** COPY table [(columns)] FROM 'file' [WITH] options. */
class CopyStatement extends ColumnSet {
    private final ColumnList columnList;
    private final String fileName;
    private final String options;

    CopyStatement(TableName table, ColumnList columns, String fileName, String options, BaseSqlDialect dialect) {
        super(dialect);
        this.table = table;
        this.columnList = columns;
        this.fileName = fileName;
        this.options = options;
    }

    ColumnList getColumnList() {
        return columnList;
    }

    String getFileName() {
        return fileName;
    }

    String getOptions() {
        return options;
    }
}
