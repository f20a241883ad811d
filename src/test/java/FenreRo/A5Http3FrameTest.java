package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class A5Http3FrameTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    void maxPushIdFrameEncodesTypeLengthAndVarInt() {
        MaxPushIdFrame frame = new MaxPushIdFrame();
        frame.setPushId(15293);   // two-byte varint 0x7BBD (RFC 9000, A.1)
        assertArrayEquals(bytes(0x0D, 0x02, 0x7B, 0xBD), frame.encode());
        frame.setPushId(151288809941952652L);   // eight-byte varint
        assertArrayEquals(bytes(0x0D, 0x08, 0xC2, 0x19, 0x7C, 0x5E, 0xFF, 0x14, 0xE8, 0x8C), frame.encode());
    }

    @Test
    void pushPromiseFrameDecodesPushIdAndFieldSection() {
        PushPromiseFrame frame = new PushPromiseFrame();
        byte[] wire = bytes(0x05, 0x07, 0x9D, 0x7F, 0x3E, 0x7D, 0x00, 0x00, 0xD1, 0xFF);
        assertEquals(9, frame.decode(wire));
        assertArrayEquals(bytes(0x00, 0x00, 0xD1), frame.getEncodedFieldSection());
        assertEquals("[Http3.PushPromiseFrame] Length(7), PushId(494878333), EncodedFieldSection(0000D1)",
                frame.toString());
    }

    @Test
    void pushPromiseFrameShorterThanItsLengthFailsToDecode() {
        byte[] wire = bytes(0x05, 0x07, 0x9D, 0x7F, 0x3E, 0x7D, 0x00);
        assertThrows(IndexOutOfBoundsException.class, () -> new PushPromiseFrame().decode(wire));
    }
}
