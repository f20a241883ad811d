package FenreRo;

/** A query given in the service's own language (FetchXML), sent as it is. */
class PassThroughQuery extends ColumnSet {
    private final String text;

    PassThroughQuery(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }
}
