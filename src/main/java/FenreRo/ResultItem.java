package FenreRo;

/** One record of an operation's result. */
class ResultItem {
    final AttributeRecord record;

    ResultItem(AttributeRecord record) {
        this.record = record;
    }
}
