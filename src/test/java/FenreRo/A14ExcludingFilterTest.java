package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import org.junit.jupiter.api.Test;

class A14ExcludingFilterTest {

    @Test
    void dropsColumnsWithExcludedPrefixes() throws Exception {
        ResultView view = new ResultView(new ColumnMapping[] {
            new ColumnMapping("Id", Types.VARCHAR, 36),
            new ColumnMapping("owner_Name", Types.VARCHAR, 100),
            new ColumnMapping("Name", Types.VARCHAR, 100),
            new ColumnMapping("tmp_x", Types.INTEGER, 4) });
        ExcludingFilter filter = new ExcludingFilter();

        filter.filterExcluded(view);
        assertEquals(4, view.selectedAttributes.length);

        filter.setExcludedPrefixes(new String[] { "owner_", "tmp_" });
        filter.filterExcluded(view);
        assertEquals(2, view.selectedAttributes.length);
        assertEquals("Id", view.selectedAttributes[0].getName());
        assertEquals("Name", view.selectedAttributes[1].getName());
    }

    @Test
    void adminSessionPermitsAndMakesChildSessions() throws Exception {
        AdminSession admin = new AdminSession("ops");
        SessionRequest request = new SessionRequest();
        assertTrue(admin.isPermitted(request));

        SessionBase child = admin.createSession();
        assertInstanceOf(ChildSession.class, child);
        assertSame(admin.getContext(), child.getContext());
        assertTrue(child.isPermitted(request));
        assertInstanceOf(ChildSession.class, admin.clone());
    }
}
