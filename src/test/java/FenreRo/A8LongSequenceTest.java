package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class A8LongSequenceTest {

    private static List<Object> ntile(LongSequence seq, long buckets, int rows) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            seq.advance(buckets, rows, i == 0);
            values.add(seq.getValue());
        }
        return values;
    }

    @Test
    void splitsRowsIntoBucketsAndRestartsPerPartition() {
        LongSequence seq = new LongSequence(1L);
        assertEquals(List.of(1L, 1L, 1L, 1L, 2L, 2L, 2L, 3L, 3L, 3L), ntile(seq, 3, 10));
        // a new partition starts over, with its own remainder
        assertEquals(List.of(1L, 1L, 2L, 2L, 3L), ntile(seq, 3, 5));
    }

    @Test
    void childNodeBufferBuildsNodeOverCollectedChildren() throws Exception {
        ChildNodeBuffer buffer = new ChildNodeBuffer();
        assertTrue(buffer.isEmpty());
        buffer.add(new BufferedNode("a", 2, new ArrayList<>()));
        buffer.add(new BufferedNode("b", 2, new ArrayList<>()));

        AbstractCounter copy = buffer.copy();
        assertFalse(copy.isEmpty());

        buffer.readNode(1, new ParserInput("row=x"));
        assertTrue(buffer.isEmpty());
        BufferedNode row = (BufferedNode) buffer.getValue();
        assertEquals("row", row.getName());
        assertEquals(1, row.getDepth());
        assertEquals(2, row.getChildren().size());
        assertEquals("b", row.getChildren().get(1).getName());

        buffer.flush();
        assertNull(buffer.getValue());
        assertFalse(copy.isEmpty());
    }
}
