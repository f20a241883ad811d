package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class C7SqlStatementsTest {

    @Test
    void useStatement() throws Exception {
        UseStatement use = new UseStatement(new TokenStream("USE [Sales DB]"), new BaseSqlDialect());
        assertEquals("Sales DB", use.getDatabaseName());
        assertEquals("Sales DB", ((UseStatement) use.clone()).getDatabaseName());
        ParseException e = assertThrows(ParseException.class, () -> new UseStatement(new TokenStream("use a b"), new BaseSqlDialect()));
        assertEquals("Syntax error near [5]", e.getMessage());
        assertThrows(ParseException.class, () -> new UseStatement(new TokenStream("USE"), new BaseSqlDialect()));
    }

    @Test
    void strToDate() throws Exception {
        StrToDateConverter converter = new StrToDateConverter();
        List<Expression> args = Arrays.asList(new ColumnRef("d"), new ColumnRef("f"));
        assertTrue(converter.matchesStrToDate(new ExpressionNode("str_to_date", args)));
        assertFalse(converter.matchesStrToDate(new ExpressionNode("STR_TO_DATE", args.subList(0, 1))));
        assertFalse(converter.matchesStrToDate(new ColumnRef("STR_TO_DATE")));

        ExpressionNode out = (ExpressionNode) converter.translate(new ExpressionNode("STR_TO_DATE", "db", args));
        assertEquals("TO_DATE", out.getName());
        assertEquals("db", out.getQualifier());
        assertEquals(args, out.getArguments());
        assertFalse(((ExpressionNode) converter.translate(new ExpressionNode("STR_TO_DATE", args))).hasQualifier());
    }
}
