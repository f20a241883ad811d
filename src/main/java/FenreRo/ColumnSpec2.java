package FenreRo;

/** A result table: its columns and rows. */
interface ColumnSpec2 {

    ColumnMapping[] getColumns();

    int getRowCount();

    Object[] getRow(int index);
}
