/*
 * Serializes a message as two nested segments followed by its type, packed into a separate writer
 * and then copied into the outer message as one byte block. Decoding reads the same segments in
 * the same order, then the base fields.
 */
package FenreRo;

/** Message made of two nested parts followed by the base message fields. */

class ChainedMessage extends MessageBase
{
  FirstPart firstSegment  = new FirstPart();
  SecondPart secondSegment = new SecondPart();
  
  public ChainedMessage()
  {
    type = 48;
  }
  
  @Override
  public void writeTo( PacketWriter message ) throws DataWindowException
  {
    PacketWriter nested = new PacketWriter();
    firstSegment.writeTo(nested);
    secondSegment.writeTo(nested);
    nested.writeType(type);
    message.write(nested.toBytes());
  }
  
  @Override
  protected int readFrom( byte[] data, int headerSize )
  {
    // Each read starts where the previous one ended. It stops at the first invalid segment and
    // returns that position, so the base fields are read only after both segments parse.
    int pos = firstSegment.readFrom(data, headerSize);
    if( !firstSegment.valid )
      return pos;
    
    pos = secondSegment.readFrom(data, pos);
    if( !secondSegment.valid )
      return pos;
    
    return readFields(data, pos);    
  }
}
