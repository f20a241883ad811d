package FenreRo;

import java.util.Vector;

class SessionState extends BaseSession
{
    public HeaderSet requestHeaders = new HeaderSet();
    public HeaderSet responseHeaders = new HeaderSet();
    
    public IndexedBytes cookies = new IndexedBytes();

    // Statistics
    public long bytesRead = 0, bytesWritten = 0, startTime = 0, endTime = 0;
    
    public byte[] inputBuffer = SessionState.EMPTY_BYTES, outputBuffer = SessionState.EMPTY_BYTES;
    
    public Vector pendingItems = new Vector();
    public Vector errors= new Vector();

    public boolean closed= false;
    public int depth= 0;

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
