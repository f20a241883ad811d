package FenreRo;

/** Chooses the columns a fetch command projects (set on AbstractFetchCommand). */
interface ColumnFilter {
}
