package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class B4ScriptPiecesTest {

    @Test
    void acos() throws Exception {
        AcosFunction f = new AcosFunction();
        assertEquals(String.valueOf(Math.acos(0.5f)), f.evaluate(new String[] {"0.5"}));
        assertNull(f.evaluate(new String[] {"1.5"}));
        DialectException e = assertThrows(DialectException.class, () -> f.evaluate(new String[] {"abc"}));
        assertEquals("ACOS", e.getCode());
        e = assertThrows(DialectException.class, () -> f.evaluate(new String[0]));
        assertEquals("You must set one parameter.", e.getMessage());
    }

    private static ValidationContext context(String name, String value) {
        ResponseRecord input = new ResponseRecord();
        if (value != null) {
            input.addValue(name, value);
        }
        ValidationContext vc = new ValidationContext();
        vc.setRecord("_input", input);
        return vc;
    }

    @Test
    void notExistChecksTheAttributeAndNamesFileAndLine() throws Exception {
        NotExistElement e = new NotExistElement(new Tag("RSB:NotExist", new TagAttribute("attr", "_input.name")));
        assertEquals("rsb:notexist", e.getElementName());
        assertTrue(e.check(context("other", "x")));
        assertFalse(e.check(context("name", "x")));

        Tag bad = new Tag("rsb:notexist", new TagAttribute("attr", "a"), new TagAttribute("color", "red"));
        bad.context = new ParseContext(new ScriptSource("/scripts/crm/get.rsb", 10), 14);
        LocatedException x = assertThrows(TemplateException.class, () -> new NotExistElement(bad));
        assertEquals("Unknown attribute color.\n File: get.rsb\n Line: 4", x.getMessage());
        assertEquals("get.rsb", x.file);
        assertEquals(4, x.line);
    }

    @Test
    void requiredSettingPassesOrThrowsConfiguredCodeAndMessage() throws Exception {
        RequiredSettingCheck check = new RequiredSettingCheck(new ConfigElement("rsb:validate",
                new ConfigAttribute("attr", "_input.name"), new ConfigAttribute("code", "E42"),
                new ConfigAttribute("desc", "Give the [_input.kind] a name.")));
        check.validate(context("name", "crm"));

        ValidationContext vc = context("name", "");
        ((ResponseRecord) vc.getRecord("_input")).addValue("kind", "table");
        SettingException e = assertThrows(SettingException.class, () -> check.validate(vc));
        assertEquals("E42", e.getCode());
        assertEquals("Give the table a name.", e.getMessage());
    }
}
