package FenreRo;

/** Readies a query to run: a query given only as text gets the statement parsed from it. */
class QueryPrep {
    void prepare(QueryHolder query) throws ParseException {
        if (query.getStatement() == null && !StringUtils.isEmpty(query.getQueryText())) {
            query.setStatement(QueryCommand.parse(query.getQueryText()).getColumnSet());
        }
    }
}
