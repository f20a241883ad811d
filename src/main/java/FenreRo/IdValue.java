package FenreRo;

/** A condition of a query (a comparison, or conditions joined by AND/OR). */
abstract class IdValue extends Expression
{
}
