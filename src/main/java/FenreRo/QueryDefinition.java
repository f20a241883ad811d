package FenreRo;

/** A GETDELETED statement: the entity whose deleted records are asked for, and the WHERE condition of their range. */
class QueryDefinition extends ColumnSet {
    QueryDefinition(TableName table, IdValue condition) {
        this.table = table;
        this.condition = condition;
    }

    public IdValue getWhereCondition() {
        return condition;
    }
}
