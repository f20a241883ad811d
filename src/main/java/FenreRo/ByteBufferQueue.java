package FenreRo;

/**
 * The ByteBufferQueue implements basic low level buffering of incoming bytes.
 *
 */
class ByteBufferQueue
{
    class Chunk
    {
        public byte[] data;
        public int offset;
    }

    private LinkedNodeList chunks = new LinkedNodeList();
    private int size = 0;
    private ByteArrayBuilder builder = new ByteArrayBuilder();

    /**
     * Gets the queue size.
     *
     * @return the queue buffer size.
     */
    public int getSize()
    {
        return this.size;
    }

    /**
     * Takes a specified length of bytes from the queue.
     *
     * @param length the requested length.
     * @return the buffer taken, will be less than or equal to the requested length.
     */
    public byte[] take(int length)
    {
        int remaining = length;
        this.builder.clear();
        LinkedNodeList.Node cur = this.chunks.getFirst();

        while (remaining > 0 && cur != null)
        {
            Chunk chunk = (Chunk)cur.value;
            int available = chunk.data.length - chunk.offset;
            int canUse = Math.min(available, remaining);

            this.builder.append(chunk.data, chunk.offset, chunk.offset + canUse);

            // Update chunk and remainder
            chunk.offset += canUse;
            remaining -= canUse;

            if (chunk.offset == chunk.data.length)
            {
                // This chunk is done, so remove it from the collection.
                LinkedNodeList.Node old = cur;
                cur = cur.next;
                this.chunks.remove(old);
            }
            else
            {
                // There are leftovers from this chunk, so break and return result.
                break;
            }
        }

        this.size -= this.builder.length();
        if (this.builder.getBuffer().length == length)
        {
            return this.builder.getBuffer();
        }

        // The backing array does not match the requested length, so return a copy of the data.
        return this.builder.toByteArray();
    }


    /**
     * Appends or pushes a new chunk of bytes to the queue.
     *
     * @param buffer the buffer to append.
     * @param offset the start offset of the buffer to copy.
     * @param length the length of the buffer to copy.
     */
    public void append(byte[] buffer, int offset, int length)
    {
        Chunk chunk = new Chunk();
        chunk.data = new byte[length];
        System.arraycopy(buffer, offset, chunk.data, 0, length);
        this.chunks.add(chunk);
        this.size += length;
    }
}
