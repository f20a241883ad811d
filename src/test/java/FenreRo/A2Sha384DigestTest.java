package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class A2Sha384DigestTest {

    private static byte[] jdk(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-384").digest(data);
    }

    @Test
    void digestEqualsJdkForShortBlockAndMultiBlockInput() throws Exception {
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + 1);
        }
        Sha384Digest sha = new Sha384Digest();
        for (int len : new int[] {0, 3, 111, 112, 128, 300}) {
            byte[] part = Arrays.copyOf(data, len);
            sha.update(part);
            assertArrayEquals(jdk(part), sha.finish(), "length " + len);
        }
    }

    @Test
    void cloneContinuesADigest() throws Exception {
        byte[] head = "The quick brown fox ".getBytes("UTF-8");
        byte[] tail = "jumps over the lazy dog".getBytes("UTF-8");
        Sha384Digest sha = new Sha384Digest();
        sha.update(head);
        Sha384Digest copy = (Sha384Digest) sha.clone();
        copy.update(tail);
        byte[] both = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, both, head.length, tail.length);
        assertArrayEquals(jdk(both), copy.finish());
        assertArrayEquals(jdk(head), sha.finish());
    }
}
