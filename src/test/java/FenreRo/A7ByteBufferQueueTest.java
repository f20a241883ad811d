package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class A7ByteBufferQueueTest {

    @Test
    void takesBytesAcrossChunksInOrder() {
        ByteBufferQueue queue = new ByteBufferQueue();
        queue.append("xxhello".getBytes(), 2, 5);
        queue.append(" wor".getBytes(), 0, 4);
        queue.append("ld!".getBytes(), 0, 3);
        assertEquals(12, queue.getSize());

        byte[] first = queue.take(7);
        assertEquals("hello w", new String(first));
        assertEquals(5, queue.getSize());
        assertEquals("orld!", new String(queue.take(100)));
        assertEquals("hello w", new String(first));
        assertEquals(0, queue.getSize());
        assertEquals(0, queue.take(4).length);
    }

    @Test
    void intStackPushesPopsAndGrows() {
        IntStack stack = new IntStack();
        for (int i = 0; i < 40; i++) {
            stack.push(i);
        }
        assertEquals(40, stack.getSize());
        assertEquals(39, stack.pop());
        assertEquals(38, stack.peek());
        assertEquals(39, stack.getSize());
        stack.clear();
        assertEquals(0, stack.getSize());
    }
}
