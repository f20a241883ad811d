package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class C7QueryFiltersTest {
    private final List<QueryHolder> handedOn = new ArrayList<>();
    private final QueryFilter next = new QueryFilter(null) {
        @Override
        public QueryHolder process(QueryHolder query) {
            handedOn.add(query);
            return query;
        }
    };

    private static GuidIdValue eq(ColumnRef column, Expression value) {
        return new GuidIdValue(column, ComparisonOperator.EQUAL, value);
    }

    private static String text(Expression e) {
        if (e instanceof LogicalCondition) {
            LogicalCondition c = (LogicalCondition) e;
            return "(" + text(c.getLeft()) + " " + c.getOperator() + " " + text(c.getRight()) + ")";
        }
        if (e instanceof GuidIdValue) {
            GuidIdValue c = (GuidIdValue) e;
            return text(c.getLeft()) + c.getOperator() + text(c.getRight());
        }
        if (e instanceof ColumnRef) {
            ColumnRef c = (ColumnRef) e;
            return (c.getEntity() == null ? "" : c.getEntity().getName() + ".") + c.getName();
        }
        return "'" + e.getValue().asString(null) + "'";
    }

    @Test
    void tableSchemaFilterAddsConditionsToJoins() {
        TableName columns = TableName.of(null, "sys", "sys_tablecolumns").build();
        TableName tables = TableName.of("sys_tables").build();
        EntityCollection root = new EntityCollection(columns);
        root.addCondition(eq(new ColumnRef("TABLE_NAME"), new ReferenceInfo(new ValueHolder("Account"))));
        root.addCondition(eq(new ColumnRef("TABLE_SCHEMA"), new ReferenceInfo(new ValueHolder("CRM"))));
        EntityCollection derived = new EntityCollection(new EntityCollection(tables));
        IdValue on = eq(new ColumnRef(columns, "TABLE_NAME"), new ColumnRef(tables, "TABLE_NAME"));
        root.getLinkEntities().add(new LinkEntity(new ColumnList<>(), derived, on));
        root.getLinkEntities().add(new LinkEntity(new ColumnList<>(), new EntityCollection(tables), null));
        QueryHolder query = new QueryHolder(root, "SELECT ...");

        assertSame(query, new TableSchemaFilter(next).process(query));
        assertEquals(List.of(query), handedOn);
        String restriction = "(sys_tablecolumns.TABLE_NAME='Account' And sys_tablecolumns.TABLE_SCHEMA='CRM')";
        assertEquals("(sys_tablecolumns.TABLE_NAME=sys_tables.TABLE_NAME And " + restriction + ")",
                text(root.getLinkEntities().get(0).getCondition()));
        assertEquals(restriction, text(root.getLinkEntities().get(1).getCondition()));
        assertEquals("(TABLE_NAME='Account' And TABLE_SCHEMA='CRM')", text(derived.getSubquery().getWhereClause()));
    }

    @Test
    void tableSchemaFilterKeepsTheJoinTypeAndUsesTheAlias() throws Exception {
        QueryHolder query = QueryHolder.of("SELECT c.column_name FROM tablecolumns c LEFT JOIN t2 ON c.table_name = t2.name"
                + " WHERE c.TABLE_NAME = ? AND c.TABLE_SCHEMA = ?");
        new QueryPrep().prepare(query);

        new TableSchemaFilter(next).process(query);
        LinkEntity link = query.getRoot().getLinkEntities().get(0);
        assertEquals("outer", link.getJoinType());
        assertEquals("(tablecolumns.table_name=t2.name And (c.TABLE_NAME='null' And c.TABLE_SCHEMA='null'))", text(link.getCondition()));
    }

    @Test
    void tableSchemaFilterLeavesOtherQueries() {
        EntityCollection root = new EntityCollection(TableName.of("sys_tables").build());
        root.addCondition(eq(new ColumnRef("TABLE_NAME"), new ReferenceInfo(new ValueHolder("Account"))));
        root.getLinkEntities().add(new LinkEntity(new ColumnList<>(), new EntityCollection(TableName.of("x").build()), null));
        QueryHolder noSchema = new QueryHolder(root, "SELECT ...");
        TableSchemaFilter filter = new TableSchemaFilter(next);

        filter.process(noSchema);
        assertNull(root.getLinkEntities().get(0).getCondition());
        QueryHolder update = new QueryHolder(new TableColumns(TableName.of("account").build(), new ColumnInfo[0]), "UPDATE ...");
        filter.process(update);
        assertEquals(List.of(noSchema, update), handedOn);
    }

    @Test
    void columnListFormatterListsKeysAndUnresolvedReferences() throws Exception {
        ColumnInfo id = new ColumnRef("id"), name = new ColumnRef("name"), owner = new ColumnRef("ownerid"),
                parent = new ColumnRef("parentid"), account = new ColumnRef("accountid");
        id.key = true;
        owner.referenceColumn = parent.referenceColumn = account.referenceColumn = true;
        parent.reference = new ReferenceInfo(new ValueHolder(null));
        account.reference = new ReferenceInfo(TableName.of("account").build());
        TableColumns table = new TableColumns(TableName.of("contact").build(), new ColumnInfo[] { id, name, owner, parent, account });

        ColumnListFormatter formatter = new ColumnListFormatter();
        assertEquals("id,ownerid,parentid", formatter.formatColumnNames(table));
        assertEquals("", formatter.formatColumnNames(new ColumnSet()));
    }
}
