package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class A4BitTreeDecoderTest {

    /** LZMA range encoder, the counterpart of RangeDecoder. */
    static class RangeEncoder {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        long low;
        int range = -1;
        int cacheSize = 1;
        int cache;

        void encode(short[] probs, int index, int bit) {
            int prob = probs[index];
            int bound = (range >>> 11) * prob;
            if (bit == 0) {
                range = bound;
                probs[index] = (short) (prob + ((2048 - prob) >>> 5));
            } else {
                low += bound & 0xFFFFFFFFL;
                range -= bound;
                probs[index] = (short) (prob - (prob >>> 5));
            }
            if ((range & 0xFF000000) == 0) {
                range <<= 8;
                shiftLow();
            }
        }

        void tree(short[] probs, int start, int numBits, int symbol, boolean reverse) {
            int m = 1;
            for (int i = 0; i < numBits; i++) {
                int bit = reverse ? (symbol >>> i) & 1 : (symbol >>> (numBits - 1 - i)) & 1;
                encode(probs, start + m, bit);
                m = m << 1 | bit;
            }
        }

        void shiftLow() {
            int high = (int) (low >>> 32);
            if (high != 0 || low < 0xFF000000L) {
                int temp = cache;
                do {
                    out.write(temp + high);
                    temp = 0xFF;
                } while (--cacheSize != 0);
                cache = (int) low >>> 24;
            }
            cacheSize++;
            low = (low & 0xFFFFFF) << 8;
        }

        byte[] finish() {
            for (int i = 0; i < 5; i++) {
                shiftLow();
            }
            return out.toByteArray();
        }
    }

    @Test
    void decodesRangeCodedBitTreeSymbols() throws Exception {
        String text = "abracadabra";
        RangeEncoder enc = new RangeEncoder();
        short[] lit = new short[256];
        short[] rev = new short[16];
        short[] shared = new short[40];
        RangeDecoder.initBitModels(lit);
        RangeDecoder.initBitModels(rev);
        RangeDecoder.initBitModels(shared);
        for (char c : text.toCharArray()) {
            enc.tree(lit, 0, 8, c, false);
        }
        enc.tree(rev, 0, 4, 9, true);
        enc.tree(shared, 20, 4, 6, true);

        RangeDecoder dec = new RangeDecoder(new ByteSource(enc.finish()));
        BitTreeDecoder literals = new BitTreeDecoder(8);
        literals.reset();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) literals.decode(dec));
        }
        assertEquals(text, sb.toString());
        BitTreeDecoder align = new BitTreeDecoder(4);
        align.reset();
        assertEquals(9, align.decodeReverse(dec));
        short[] probs = new short[40];
        RangeDecoder.initBitModels(probs);
        assertEquals(6, BitTreeDecoder.decodeReverseAt(probs, 20, dec, 4));
    }

    @Test
    void slidingWindowWritesCopiesMatchesAndHandsBytesOut() {
        SlidingWindow window = new SlidingWindow(8);
        for (char c : "abc".toCharArray()) {
            window.writeByte(c);
        }
        window.copyMatch(2, 3);          // "ab" again, straight copy
        window.copyMatch(2, 1);          // overlapping run "bb"
        byte[] out = new byte[20];
        assertEquals(4, window.read(out, 0, 4));
        assertEquals("abca", new String(out, 0, 4));
        window.copyMatch(3, 4);          // wraps around the end of the window
        assertEquals(6, window.read(out, 0, 20));
        assertEquals("bbbabb", new String(out, 0, 6));
        assertEquals(8, window.getFreeSpace());

        assertEquals(3, window.fillFrom(new ByteSource("xyz".getBytes()), 5));
        assertEquals(3, window.read(out, 0, 3));
        assertEquals("xyz", new String(out, 0, 3));
    }
}
