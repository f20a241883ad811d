package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class A10PathTokenizerTest {

    @Test
    void tokenizesDotsBracketsQuotesAndDescent() {
        PathTokenizer t = new PathTokenizer();
        t.setPath("$.a['b c'][0]..d");
        List<String> tokens = new ArrayList<>();
        while (t.hasMoreTokens()) {
            tokens.add(t.nextToken());
        }
        assertEquals(List.of("$", "a", "b c", "[0]", "..", "d"), tokens);
        assertNull(t.nextToken());
    }

    @Test
    void tellsPathsFromPlainNames() {
        assertTrue(PathTokenizer.isPathExpression("$.a"));
        assertTrue(PathTokenizer.isPathExpression("a['b']"));
        assertTrue(PathTokenizer.isPathExpression("a.b"));
        assertFalse(PathTokenizer.isPathExpression("a..b"));
        assertFalse(PathTokenizer.isPathExpression("/a/b"));
        assertFalse(PathTokenizer.isPathExpression("name"));
        assertFalse(PathTokenizer.isPathExpression(""));
    }
}
