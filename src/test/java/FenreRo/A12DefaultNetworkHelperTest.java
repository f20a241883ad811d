package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class A12DefaultNetworkHelperTest {

    private final NetworkHelper helper = new DefaultNetworkHelper();

    @Test
    void datagramsOnLoopback() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        try (DatagramSocket receiver = helper.createDatagramSocket(lo, 0, false);
             DatagramSocket sender = helper.createDatagramSocket(lo, 0, false)) {
            helper.setDatagramReceiveBufferSize(receiver, 65536);
            assertTrue(receiver.getReceiveBufferSize() > 2048);
            helper.connect(sender, lo, receiver.getLocalPort());
            DatagramPacket out = new DatagramPacket(new byte[0], 0);
            helper.setPacketData(out, "HDRhello".getBytes(), 3, 5);
            sender.send(out);
            DatagramPacket in = new DatagramPacket(new byte[16], 16);
            receiver.setSoTimeout(5000);
            receiver.receive(in);
            assertEquals("hello", new String(in.getData(), 0, in.getLength()));
        }
    }

    @Test
    void socketBuffersAboveTwoKilobytesOnly() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            int before = socket.getSendBufferSize();
            helper.setSocketSendBufferSize(socket, 1024);
            assertEquals(before, socket.getSendBufferSize());
            helper.setSocketReceiveBufferSize(socket, 131072);
            assertTrue(socket.getReceiveBufferSize() > 2048);
        }
    }

    @Test
    void tempFilesAndRandomAccessFiles() throws Exception {
        File dir = Files.createTempDirectory("a12").toFile();
        File inDir = helper.createTempFileIn(dir.getPath());
        assertEquals(dir, inDir.getParentFile());
        File fallback = helper.createTempFileIn(new File(dir, "missing").getPath());
        assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), fallback.getParentFile().getCanonicalFile());
        assertTrue(fallback.getName().startsWith("ipw"));

        Files.write(inDir.toPath(), "0123456789".getBytes());
        try (RandomAccessFile f = helper.openRandomAccessFile(inDir.getPath(), 4)) {
            assertEquals(4, f.getFilePointer());
            assertEquals(4, f.length());
        }
        // an existing path that is no directory: the failure is reported with code 285
        DataWindowException e = assertThrows(DataWindowException.class, () -> helper.createTempFileIn(inDir.getPath()));
        assertEquals(285, e.getCode());
        fallback.delete();
        inDir.delete();
        dir.delete();
    }
}
