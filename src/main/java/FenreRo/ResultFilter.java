package FenreRo;

/** Chooses which columns of a result view are selected. */
interface ResultFilter {

    void filterExcluded(ResultView vt) throws Exception;
}
