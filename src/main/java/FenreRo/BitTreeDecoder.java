/*
 * Decodes fixed-width symbols from a RangeDecoder one bit at a time, walking a binary tree of
 * adaptive probabilities indexed by the path taken so far. reset fills those probabilities through
 * RangeDecoder.initBitModels, and decode reads the bits most significant first.
 */
package FenreRo;

import java.io.IOException;

public class BitTreeDecoder
{
  short[] probs;
  int numBits;

  public BitTreeDecoder(int numBits)
  {
    this.numBits = numBits;
    probs = new short[1 << numBits];
  }

  public void reset()
  {
    RangeDecoder.initBitModels(probs);
  }

  public int decode(RangeDecoder rangeDecoder)
    throws IOException
  {
    int m = 1;
    for (int i = numBits; i != 0; i--)
      m = (m << 1) + rangeDecoder.decodeBit(probs, m);
    // m starts at 1 and gains one bit per step, so after numBits steps it carries a leading 1 that
    // this subtraction removes; with numBits 3 and bits 1,0,1, m ends at 13 and the result is 5.
    return m - (1 << numBits);
  }

  public int decodeReverse(RangeDecoder rangeDecoder)
    throws IOException
  {
    int m = 1;
    int sym = 0;
    for (int i = 0; i < numBits; i++)
    {
      int bit = rangeDecoder.decodeBit(probs, m);
      m = (m << 1) + bit;
      // Bits arrive least significant first, so with numBits 3 and bits 1,0,1 the symbol is 5
      // while the tree index m ends at 13.
      sym |= bit << i;
    }
    return sym;
  }

  public static int decodeReverseAt(short[] probs, int start, RangeDecoder rangeDecoder, int numBits)
    throws IOException
  {
    int m = 1;
    int sym = 0;
    for (int i = 0; i < numBits; i++)
    {
      int bit = rangeDecoder.decodeBit(probs, start + m);
      m = (m << 1) + bit;
      sym |= bit << i;
    }
    return sym;
  }
}
