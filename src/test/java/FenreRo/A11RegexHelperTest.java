package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class A11RegexHelperTest {

    @Test
    void matchesWholeInputWithOptions() {
        assertTrue(new RegexHelper("a\\d+").matches("a12"));
        assertFalse(new RegexHelper("a\\d+").matches("xa12"));
        assertTrue(new RegexHelper("abc", 4).matches("ABC"));
        assertTrue(new RegexHelper("a.b", 1).matches("a\nb"));
    }

    @Test
    void replaceFirstReplacesOnlyTheFirstMatch() {
        assertEquals("x-b2-c3", RegexHelper.replaceFirst("a1-b2-c3", "[a-z]\\d", "x"));
        assertEquals("1a-b2", RegexHelper.replaceFirst("a1-b2", "([a-z])(\\d)", "$2$1"));
        assertEquals("abc", RegexHelper.replaceFirst("abc", "\\d", "x"));
    }

    @Test
    void scannerWalksTheMatches() {
        RegexScanner s = new PatternMatcher("(\\d+)").matcher("a1b22");
        assertTrue(s.isMatched());
        assertEquals("1", s.group(1));
        assertTrue(s.advance());
        assertEquals("22", s.group(1));
        assertFalse(s.advance());
        assertFalse(new PatternMatcher("z").matcher("abc").isMatched());
    }
}
