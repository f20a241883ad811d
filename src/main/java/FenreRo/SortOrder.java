package FenreRo;

/** The direction of an ORDER BY column. */
enum SortOrder {
    Asc,
    Desc
}
