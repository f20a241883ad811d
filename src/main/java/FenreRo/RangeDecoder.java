package FenreRo;

import java.io.EOFException;
import java.io.IOException;

/**
 * LZMA range decoder: adaptive binary probabilities (11-bit models, shift 5).
 */
class RangeDecoder {

    static final int TOP_MASK = ~((1 << 24) - 1);
    static final int NUM_BIT_MODEL_TOTAL_BITS = 11;
    static final int BIT_MODEL_TOTAL = 1 << NUM_BIT_MODEL_TOTAL_BITS;
    static final int NUM_MOVE_BITS = 5;

    private final ByteSource source;
    private int range;
    private int code;

    /** Starts decoding: reads the 5 init bytes from source. */
    RangeDecoder(ByteSource source) throws IOException {
        this.source = source;
        range = -1;
        code = 0;
        for (int i = 0; i < 5; i++) {
            code = code << 8 | nextByte();
        }
    }

    static void initBitModels(short[] probs) {
        java.util.Arrays.fill(probs, (short) (BIT_MODEL_TOTAL >>> 1));
    }

    /** Decodes one bit with the probability probs[index], then adapts it. */
    int decodeBit(short[] probs, int index) throws IOException {
        int prob = probs[index];
        int newBound = (range >>> NUM_BIT_MODEL_TOTAL_BITS) * prob;
        int bit;
        if ((code ^ 0x80000000) < (newBound ^ 0x80000000)) {
            range = newBound;
            probs[index] = (short) (prob + ((BIT_MODEL_TOTAL - prob) >>> NUM_MOVE_BITS));
            bit = 0;
        } else {
            range -= newBound;
            code -= newBound;
            probs[index] = (short) (prob - (prob >>> NUM_MOVE_BITS));
            bit = 1;
        }
        if ((range & TOP_MASK) == 0) {
            code = code << 8 | nextByte();
            range <<= 8;
        }
        return bit;
    }

    private int nextByte() throws IOException {
        int b = source.read();
        if (b < 0) {
            throw new EOFException("range decoder input ended");
        }
        return b;
    }
}
