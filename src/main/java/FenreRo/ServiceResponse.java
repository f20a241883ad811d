package FenreRo;

/** A record an operation writes to its request, as handed to the request's listener. */
class ServiceResponse extends ResultPropertyBag {
    private boolean buffered;

    public Row getRecord() {
        return getRow();
    }

    /** Marks the record as kept by its listener after the call. */
    public void setBuffered(boolean value) {
        buffered = value;
    }

    public boolean isBuffered() {
        return buffered;
    }
}
