package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import org.junit.jupiter.api.Test;

class B5ComponentsTest {

    static class UpperFormatter implements Formatter {
    }

    @Test
    void loadsComponentsAndMethodsFromTheRegistry() throws Exception {
        ComponentRegistry registry = new ComponentRegistry();
        registry.register("rssbus.formatters.upper", 2, UpperFormatter.class.getName());
        registry.register("mathfns", 1, "java.lang.Math");
        registry.register("gone", 2, "no.such.Formatter");
        LoaderContext ctx = new LoaderContext(registry);
        ComponentLoader loader = new ComponentLoader();

        assertTrue(loader.loadFormatter("Upper", ctx) instanceof UpperFormatter);
        DialectException e = assertThrows(DialectException.class, () -> loader.loadFormatter("gone", ctx));
        assertEquals("rsb:load_formatter", e.getCode());

        Method m = loader.loadFunction("mathfns", "acos", new String[] {"double"}, ctx);
        assertEquals(Math.acos(0.5), m.invoke(null, 0.5));
        e = assertThrows(DialectException.class, () -> loader.loadFunction("mathfns", "arccos", new String[] {"double"}, ctx));
        assertEquals("The function 'arccos' could not be found.", e.getMessage());
    }

    @Test
    void overloadsWithTheSameArgumentCountAreToldApart() throws Exception {
        ComponentRegistry registry = new ComponentRegistry();
        registry.register("mathfns", 1, "java.lang.Math");
        LoaderContext ctx = new LoaderContext(registry);
        ComponentLoader loader = new ComponentLoader();

        assertEquals(7, loader.loadFunction("mathfns", "abs", new String[] {"int"}, ctx).invoke(null, -7));
        assertEquals(1.5, loader.loadFunction("mathfns", "abs", new String[] {"double"}, ctx).invoke(null, -1.5));
    }

    @Test
    void connectionPropertiesAndNames() {
        String path = new File("conf", "crm.rsb").getPath();
        ConnectionInfo ci = new ConnectionInfo(path);
        ci.setProperty("User", "admin");
        ConnectionPropertyProvider p = new ConnectionPropertyProvider(ci);

        assertEquals("admin", p.getValues("user").get(0));
        assertNull(p.getValues("Password"));
        assertEquals("conf", p.getValues("_defaultlocation").get(0));
        assertEquals("x", p.setInternalValue("_token", "x"));
        assertNull(p.setInternalValue("token", "y"));
        assertEquals(String.valueOf(ci.hashCode()), p.getValues("_hashcode").get(0));
        assertArrayEquals(new String[] {"_token", "User", "connectionobject"}, p.getPropertyNames());
    }

    @Test
    void schemaRegistryPerDataSource() throws Exception {
        SchemaRegistry crm = SchemaRegistry.forDataSource("dynamicscrm");
        assertTrue(crm.getScript("SetState.rsb").contains("dynamicscrmadoSetState"));
        assertTrue(crm.hasScript("sys_tables.rsd"));
        assertEquals("OptionSetInfo", crm.getRows().get(0)[2]);

        SchemaRegistry other = SchemaRegistry.forDataSource("Other");
        assertFalse(SchemaRegistry.hasDataSource("Other"));
        assertNull(other.getScript("SetState.rsb"));
        assertEquals(0, other.getScriptNames().length);
        assertTrue(other.getRows().isEmpty());
    }
}
