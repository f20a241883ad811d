package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class A1Md5DigestTest {

    @Test
    void digestEqualsJdkMd5InOneOrSeveralUpdates() throws Exception {
        GlobalSettings.allowInsecureHashes = true;
        try {
            byte[] data = new byte[200];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i * 7 + 3);
            }
            byte[] expected = MessageDigest.getInstance("MD5").digest(data);

            Md5Digest md5 = new Md5Digest();
            md5.update(data);
            assertArrayEquals(expected, md5.finish());

            md5.update(Arrays.copyOfRange(data, 0, 10));
            md5.update(Arrays.copyOfRange(data, 10, 150));
            md5.update(Arrays.copyOfRange(data, 150, 200));
            assertArrayEquals(expected, md5.finish());
        } finally {
            GlobalSettings.allowInsecureHashes = false;
        }
    }

    @Test
    void refusedUnlessInsecureHashesAllowed() {
        DataWindowException e = assertThrows(DataWindowException.class, () -> new Md5Digest().update(new byte[1]));
        assertEquals(702, e.getCode());
    }
}
