package FenreRo;

/** A step of an update plan: the query it runs (parsed when given as text); the count is the steps it stands for. */
class QueryPlanItem {
    private final QueryHolder query;

    QueryPlanItem(QueryHolder query, int count) throws ParseException {
        new QueryPrep().prepare(query);
        this.query = query;
    }

    QueryHolder getQuery() {
        return query;
    }
}
