package FenreRo;

/**
 * Base of the window accumulators: holds the current value and counts the rows
 * committed since the value last changed.
 */
abstract class AbstractCounter {

    private Object value;
    private long count;

    protected AbstractCounter(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    protected void setValue(Object value) {
        this.value = value;
    }

    /** Rows committed since the value last changed. */
    protected long getCount() {
        return count;
    }

    /** The value changed: the next commit starts a new run of rows. */
    protected void markChanged() {
        count = 0;
    }

    /** Counts the current row under the current value. */
    protected void commit() {
        count++;
    }

    /** Starts over, as at the start of a new partition. */
    public void flush() {
        count = 0;
        reset();
    }

    public void add(Object value) {
        setValue(value);
    }

    public boolean isEmpty() {
        return value == null;
    }

    protected abstract void reset();

    /** A copy of this accumulator with its state. */
    protected abstract AbstractCounter copy();
}
