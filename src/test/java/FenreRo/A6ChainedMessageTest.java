package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class A6ChainedMessageTest {

    @Test
    void writesAndReadsBothPartsAndTheBaseFields() {
        ChainedMessage msg = new ChainedMessage();
        msg.firstSegment.data = "first".getBytes();
        msg.secondSegment.data = "2nd".getBytes();
        PacketWriter writer = new PacketWriter();
        writer.write(new byte[] {9, 9});   // a header before the message
        msg.writeTo(writer);
        byte[] wire = writer.toBytes();

        ChainedMessage read = new ChainedMessage();
        assertEquals(wire.length, read.readFrom(wire, 2));
        assertTrue(read.valid);
        assertEquals("first", new String(read.firstSegment.data));
        assertEquals("2nd", new String(read.secondSegment.data));
    }

    @Test
    void stopsAtAPartThatDoesNotMatch() {
        PacketWriter writer = new PacketWriter();
        new SecondPart().writeTo(writer);   // a second part where the first belongs
        ChainedMessage read = new ChainedMessage();
        assertEquals(4, read.readFrom(writer.toBytes(), 0));
        assertFalse(read.firstSegment.valid);
        assertFalse(read.valid);
    }
}
