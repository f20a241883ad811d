package FenreRo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/** Platform socket and file operations. */
interface NetworkHelper {

    boolean supportsDatagramOptions(DatagramSocket socket);

    void setSocketReceiveBufferSize(Socket socket, int size) throws SocketException;

    void setSocketSendBufferSize(Socket socket, int size) throws SocketException;

    DatagramSocket createDatagramSocket(InetAddress address, int port, boolean debug) throws IOException;

    void connect(DatagramSocket socket, InetAddress address, int port);

    void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException;

    void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException;

    void setPacketData(DatagramPacket packet, byte[] data, int headerSize, int size);

    File createTempFile() throws DataWindowException;

    File createTempFileIn(String dir) throws DataWindowException;

    File[] listRoots();

    RandomAccessFile openRandomAccessFile(String name, long size) throws IOException;
}
