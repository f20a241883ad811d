package FenreRo;

/**
 * QueryListener component that simply saves the list of attributes.
 *
 */
class StateHolder implements QueryListener {
    public AttributeRecord state;

    /**
     * Simply remember the attribute list state
     *
     * @param state attribute record to keep
     */
    @Override
    public void addRecord(AttributeRecord state) throws DialectException {
        // Only the latest record is kept; each call replaces the previous one.
        this.state = state;
    }
}
