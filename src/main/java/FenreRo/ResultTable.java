package FenreRo;

/** A result table: its columns and rows. */
interface ResultTable {

    ColumnMapping[] getColumns();

    int getRowCount();

    Object[] getRow(int index);
}
