package FenreRo;

import java.io.OutputStream;

interface ResponseWriter extends ResponseHandler {
  public OutputStream openStream(int req, boolean state);

  public void writeChunk(int req, byte[] buf, int off, int len);

  public void setStatus(int req, int status);

  public boolean isFinished(int req);
}
