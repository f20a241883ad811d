package FenreRo;

import java.util.ArrayList;
import java.util.List;

/** An in-memory result table of type information. */
class TypeInfoTable implements ResultTable {

    private final ColumnMetadata[] columns;
    private final QuerySession session;
    private final List<Object[]> rows = new ArrayList<Object[]>();

    TypeInfoTable(ColumnMetadata[] columns, QuerySession session) {
        this.columns = columns;
        this.session = session;
    }

    void addRow(Object[] row) {
        rows.add(row);
    }

    @Override
    public ColumnMapping[] getColumns() {
        return columns;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object[] getRow(int index) {
        return rows.get(index);
    }
}
