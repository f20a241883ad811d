package FenreRo;

/** Options of the columns of a table being loaded; the rename backup does not look at them. */
class ColumnFlags
{
}
