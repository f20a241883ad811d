/*
 * Buffers every record a query passes in, then hands them out in batches through drain.
 */
package FenreRo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects all records passed to it by a query.
 *
 */
public class RecordCollector implements QueryListener {

    private List<AttributeRecord> items;
    private int addedCount = 0;

    public RecordCollector() {
        items = new ArrayList<AttributeRecord>();
        addedCount = 0;
    }

    @Override
    public void addRecord(AttributeRecord ar) throws DialectException {
        ((ServiceResponse)ar).setBuffered(true);
        items.add(ar);
        addedCount++;     
    }

    public List<AttributeRecord> drain() {
        // Returns the list itself and starts a fresh one, so each record comes back from one drain
        // only, and a drain with nothing added returns an empty list.
        List<AttributeRecord> list = items;
        items = new ArrayList<AttributeRecord>();
        return list;
    }
}
