package FenreRo;

/** The columns of a result and the ones selected for output. */
class ResultView {

    ColumnMapping[] attributes;
    ColumnMapping[] selectedAttributes;

    ResultView(ColumnMapping[] attributes) {
        this.attributes = attributes;
        this.selectedAttributes = attributes;
    }
}
