package FenreRo;

import java.util.ArrayList;

/** A list of columns, expressions or tables of a statement. */
class ColumnList<T> extends ArrayList<T> {
}
