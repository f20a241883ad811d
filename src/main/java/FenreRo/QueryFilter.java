package FenreRo;

/** One step of a chain that rewrites a query before it runs; each step hands the query to the next. */
abstract class QueryFilter
{
    protected final QueryFilter next;
    protected JobLog logger;
    protected LogContext source;

    protected QueryFilter(QueryFilter next)
    {
        this.next = next;
    }

    public abstract QueryHolder process(QueryHolder query);
}
