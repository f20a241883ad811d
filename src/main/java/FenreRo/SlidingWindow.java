/*
 * Keeps a circular byte buffer: writeByte and copyMatch append literal bytes or repeat earlier
 * ones, fillFrom appends bytes from a ByteSource, and read hands the oldest pending bytes to a
 * caller. position is the next write index and filledCount counts written bytes not yet read. Each
 * index wraps by AND with windowMask, which equals modulo only when the size is a power of two.
 */
package FenreRo;

public class SlidingWindow
{
    public SlidingWindow(
        int size)
    {
        // A size of 8 gives mask 7, so a position of 8 & 7 wraps to 0.
        this.windowSize = size;
        this.windowMask = size - 1;
        this.buffer = new byte[this.windowSize];
    }

    public void writeByte(
        int b)
    {
        ++this.filledCount;
        this.buffer[this.position++] = (byte)b;
        this.position &= this.windowMask;
    }
    
    private void copyBytes(
        int src,
        int len,
        int dist)
    {
        for(int i = 0; i < len; i++)
        {
            this.buffer[this.position++] = this.buffer[src++];
            this.position &= this.windowMask;
            src &= this.windowMask;
        }
    }

    public void copyMatch(
        int len,
        int dist)
    {
        this.filledCount += len;
        // The source starts dist bytes behind the write point, wrapped: size 8, position 1, dist 3
        // gives src (1-3)&7 = 6.
        int src = (this.position - dist) & this.windowMask;
        int readLen = this.windowSize - len;
        // Takes the fast path only when neither source nor destination can run past the buffer
        // end, so no masking is needed inside it.
        if(src <= readLen && this.position < readLen)
        {
            if(len <= dist)
            {
                System.arraycopy(this.buffer, src, this.buffer, this.position, len);
                this.position += len;
            }
            else
            {
                // Overlapping bytes are copied forward one at a time so freshly written bytes
                // repeat: dist 1, len 3 writes the last byte three times.
                for(int i = 0; i < len; i++)
                {
                    this.buffer[this.position++] = this.buffer[src + i];
                }
            }                    
        }
        else
        {
            // copyBytes masks both indexes after every byte, which handles wrapping at either end.
            copyBytes(src, len, dist);
        }
    }

    public int fillFrom(
        ByteSource source, 
        int sizeToCopy)
        throws DataWindowException
    {
        // The copy is capped first by free space and then by what the source reports as available.
        if(this.windowSize - this.filledCount < sizeToCopy)
        {
            sizeToCopy = this.windowSize - this.filledCount;
        }
        if(source.available() < sizeToCopy)
        {
            sizeToCopy = source.available();
        }
        
        // copy from source to buffer
        int room = this.windowSize - this.position;
        int result = 0;
        // With size 8, position 6 and 4 bytes, 2 go to slots 6-7 and 2 to slots 0-1, leaving
        // position 2; the second read happens only if the first filled the whole tail.
        if(sizeToCopy > room)
        {
            result = source.read(this.buffer, this.position, room);
            if(result == room)
            {
                result += source.read(this.buffer, 0, sizeToCopy - room);
            }
        }
        else
        {
            result = source.read(this.buffer, this.position, sizeToCopy);
        }
        this.position = (this.position + result) & this.windowMask;
        this.filledCount += result;
        return result;
    }

    /*
     * Free space in the window
     */
    public int getFreeSpace()
    {
        return this.windowSize - this.filledCount;
    }
    
    /*
     * Available bytes for use
     */
    public int getPendingCount()
    {
        return this.filledCount;
    }

    public int read(
        byte[] buffer,
        int offset,
        int count)
        throws DataWindowException
    {
        int start = this.position;
        if(count > this.filledCount)
        {
            count = this.filledCount;
        }
        else
        {
            // start is the index just past the oldest count pending bytes, so each read begins at
            // the oldest unread byte.
            start = (this.position - this.filledCount + count) & this.windowMask;
        }
        int result = count;
        int wrapped = count - start;
        // A positive wrapped means the block crosses the end: size 8, start 2, count 5 copies
        // slots 5-7 first, then slots 0-1.
        if(wrapped > 0) 
        {
            System.arraycopy(this.buffer, this.windowSize - wrapped, buffer, offset, wrapped);
            offset += wrapped;
            count = start;
        }
        System.arraycopy(this.buffer, start - count, buffer, offset, count);
        // Only filledCount drops; position is untouched, so the read bytes stay in the buffer for
        // later copyMatch references.
        this.filledCount -= result;
        if (this.filledCount < 0)
        {
            throw new DataWindowException(199, "window not filled"); 
        }
        return result;
    }


    private int windowSize = 0;
    private int windowMask = 0;

    private byte[] buffer = null;
    /**
     * Counts bytes written and not yet read; fillFrom and getFreeSpace derive the remaining room
     * from it.
     */
    private int filledCount = 0;
    private int position = 0;
}
