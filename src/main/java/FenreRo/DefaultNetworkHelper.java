package FenreRo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/** Default NetworkHelper implementation. */
class DefaultNetworkHelper
  implements NetworkHelper
{

  /** Not supported; always returns false. */
  @Override
  public boolean supportsDatagramOptions(DatagramSocket socket)
  {
    // not implemented
    return false;
  }

  /** Sets the socket receive buffer if it's greater than 2k. */
  @Override
  public void setSocketReceiveBufferSize(Socket socket, int size) throws SocketException
  {
    // anything higher than 2k is the size we need to change
    if( size > 2048)
    {
      socket.setReceiveBufferSize(size);
    }
  }

  /** Sets the socket send buffer if it's greater than 2k. */
  @Override
  public void setSocketSendBufferSize(Socket socket, int size) throws SocketException
  {
    // anything higher than 2k is the size we need to change
    if( size > 2048 )
    {
      socket.setSendBufferSize( size );
    }
  }

  /** Creates a DatagramSocket bound to the given address and port. */
  @Override
  public DatagramSocket createDatagramSocket(InetAddress address, int port, boolean debug) throws IOException
  {
    return new DatagramSocket(port, address);
  }

  /** Default connect for a connectionless DatagramSocket (configures send and receive destination for the socket). */
  @Override
  public void connect(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException
  {
    socket.connect(address, port);
  }

  /** Sets the socket receive buffer if it's greater than 2k. */
  @Override
  public void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException
  {
    if( size > 2048 )
    {
      socket.setReceiveBufferSize( size );
    }
  }

  /** Sets the socket send buffer if it's greater than 2k. */
  @Override
  public void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException
  {
    if( size > 2048 )
    {
      socket.setSendBufferSize(size);
    }
  }

  @Override
  public void setPacketData(DatagramPacket packet, byte[] data, int headerSize, int size)
  {
    packet.setData( data, headerSize, size );
  }

  /** Creates a tempfile. */
  @Override
  public File createTempFile() throws DataWindowException
  {
    return createTempFileIn( null );
  }
  
  /** Creates a tempfile in the specified directory. */
  @Override
  public File createTempFileIn( String dir ) throws DataWindowException
  {
    try
    {
      File cdir = null;
  
      if( dir != null && dir.length() > 0 )
      {
        cdir = new File( dir );
        if( !cdir.exists() )
          cdir = null;
      }
      
      return File.createTempFile( "ipw", null, cdir );
    }
    catch( IOException x )
    {
      String msg = "Error creating temporary file: " + DataWindowException.describe( x );
      throw new DataWindowException( 285, msg );
    }
  }

  /** Returns the file system roots. */
  @Override
  public File[] listRoots()
  {
    return File.listRoots();
  }

  /** Opens a file for reading and writing, positioned at and truncated to the given size. */
  @Override
  public RandomAccessFile openRandomAccessFile( String name, long size ) throws IOException
  {
    RandomAccessFile f = new RandomAccessFile( name, "rw" );
    f.seek( size );
    f.setLength( size );
    return f;
  }
}
