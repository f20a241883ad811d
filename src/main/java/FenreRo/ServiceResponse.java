package FenreRo;

/** A record an operation writes to its request, as handed to the request's listener. */
class ServiceResponse extends ResultPropertyBag {
    public Row getRecord() {
        return getRow();
    }

    /** Nothing here reads whether its listener keeps the record. */
    public void setBuffered(boolean value) {
    }
}
