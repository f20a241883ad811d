package FenreRo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * An in-memory store of the result tables of a connection (LastResultInfo): records inserted
 * per table, read back with "SELECT * FROM table".
 */
class ResultStore {
    private final TreeMap<String, List<AttributeRecord>> tables = new TreeMap<String, List<AttributeRecord>>(String.CASE_INSENSITIVE_ORDER);
    private ColumnMapping[] columns = new ColumnMapping[0];

    void defineColumns(ColumnMapping[] columns) {
        this.columns = columns;
    }

    ColumnMapping[] getColumns() {
        return columns;
    }

    void clear(String table) {
        tables.remove(table);
    }

    void insert(String table, AttributeRecord record) {
        List<AttributeRecord> rows = tables.get(table);
        if (rows == null) {
            rows = new ArrayList<AttributeRecord>();
            tables.put(table, rows);
        }
        rows.add(record);
    }

    /** The records of the table a "SELECT * FROM table" query names. */
    AttributeRecord[] select(String query) throws DialectException {
        String q = query.trim();
        int from = q.toUpperCase(Locale.ROOT).indexOf(" FROM ");
        if (from < 0) {
            throw ErrorFactory.create("The query {0} is not supported.", query);
        }
        String table = q.substring(from + 6).trim().split("\\s+")[0].replace("[", "").replace("]", "");
        List<AttributeRecord> rows = tables.get(table);
        return rows == null ? new AttributeRecord[0] : rows.toArray(new AttributeRecord[rows.size()]);
    }
}
