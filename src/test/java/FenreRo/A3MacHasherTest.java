package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class A3MacHasherTest {

    @Test
    void chunkedHmacEqualsJavaxCryptoMac() throws Exception {
        byte[] key = "secret-key".getBytes("UTF-8");
        byte[] data = "message to authenticate, in two chunks".getBytes("UTF-8");
        Mac jdk = Mac.getInstance("HmacSHA256");
        jdk.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] expected = jdk.doFinal(data);

        MacHasher hasher = new MacHasher();
        hasher.init("HmacSHA256", key);
        hasher.update(data, 0, 10, false);
        hasher.update(data, 10, data.length - 10, true);
        assertArrayEquals(expected, hasher.getOutput());

        hasher.reset();
        assertEquals(0, hasher.getOutput().length);
        hasher.update(data, 0, data.length, true);
        assertArrayEquals(expected, hasher.getOutput());
    }

    @Test
    void algorithmSupport() {
        assertTrue(MacHasher.isAlgorithmSupported("HmacSHA512"));
        assertFalse(MacHasher.isAlgorithmSupported("HmacNoSuchHash"));
        assertThrows(CryptoException.class, () -> new MacHasher().init("HmacNoSuchHash", new byte[] {1}));
    }
}
