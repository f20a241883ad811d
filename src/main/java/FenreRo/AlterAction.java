package FenreRo;

/** One action of an ALTER statement; dialects write its SQL in getAlterActionSql. */
abstract class AlterAction {
}
