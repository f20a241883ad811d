/*
 * Computes an MD5 digest incrementally. update packs input into a 64-byte buffer, compresses each
 * full block into the four-word chaining state, and keeps a two-word count of the message length
 * in bits. digest pads the message and appends that length by calling update itself, then writes
 * the state out little-endian as the 16-byte result. Both entry points throw DataWindowException
 * 702 unless GlobalSettings.allowInsecureHashes is set. The constructor calls reset, and reset
 * must run again before a new message is hashed.
 */
package FenreRo;

public class Md5Digest
  extends DigestBase
{
  /**
   * Chaining variables A to D; processBlock adds each block's result into them.
   */
  private int[] state = new int[4];
  /**
   * Message length in bits as a 64-bit value: low word in count[0], high word in count[1], the
   * same order used for the length trailer.
   */
  private int[] count;
  /**
   * Holds the partial block; only the first count[0]/8 mod 64 bytes are pending input.
   */
  private byte[] buffer;
  
  public Md5Digest()
  {
    this.count = new int[2];
    
    this.buffer = new byte[64];
    this.digestBits = 128;
    reset();
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    // Copies state, count and the pending buffer into a fresh instance, so the copy can go on
    // hashing the same message apart from this one.
    Md5Digest result = new Md5Digest();
    for (int i = 0; i < this.state.length; i++)
    {
      result.state[i] = this.state[i];
    }
    for (int i = 0; i < this.count.length; i++)
    {
      result.count[i] = this.count[i];
    }
    for (int i = 0; i < this.buffer.length; i++)
    {
      result.buffer[i] = this.buffer[i];
    }
    return result;
  }
  
  @Override
  public void reset()
  {
    // Clears the bit count and loads the standard MD5 initial chaining values, so the next update
    // starts a new message.
    this.count[0] = (this.count[1] = 0);
    this.state[0] = 1732584193;
    this.state[1] = -271733879;
    this.state[2] = -1732584194;
    this.state[3] = 271733878;
    for (int i = 0; i < this.buffer.length; i++) {
      this.buffer[i] = 0;
    }
  }
  
  @Override
  protected void update(byte[] b, int offset, int len)
  {
    if (!GlobalSettings.allowInsecureHashes) {
      throw new DataWindowException(702, "MD5 is deprecated.");
    }
    // Byte offset of the next free buffer slot, the bit count over 8 modulo 64; after 100 bytes
    // count[0] is 800 and index is 36.
    int index = this.count[0] >>> 3 & 0x3F;
    // len << 3 loses the top three bits of len; the add of len >>> 29 into the high word below
    // restores them.
    this.count[0] += len << 3;
    // carry into the high word when the low word of the bit count wraps
    if ((this.count[0] & 0xFFFFFFFFL) < (len << 3 & 0xFFFFFFFFL)) {
      this.count[1] += 1;
    }
    this.count[1] += (len >>> 29);
    
    int firstpart = 64 - index;
    
    int i = 0;
    // Once the input reaches the end of the current block, that block is filled and compressed,
    // then whole 64-byte chunks go straight from b. Example: index 36 and len 40 give firstpart
    // 28; those bytes finish the block, the loop does not run since 28 + 63 is not below 40, and
    // the last 12 bytes land in buffer[0..11].
    if (len >= firstpart)
    {
      System.arraycopy(b, offset, this.buffer, index, firstpart);
      processBlock(this.buffer);
      
      byte[] tmpbuf = new byte[64];
      for (i = firstpart; i + 63 < len; i += 64)
      {
        System.arraycopy(b, i + offset, tmpbuf, 0, tmpbuf.length);
        processBlock(tmpbuf);
      }
      index = 0;
    }
    // Stores the leftover tail; when no block was finished, i stays 0 and all len bytes are
    // appended at index.
    System.arraycopy(b, offset + i, this.buffer, index, len - i);
  }
  
  @Override
  protected byte[] digest()
  {
    if (!GlobalSettings.allowInsecureHashes) {
      throw new DataWindowException(702, "MD5 is deprecated.");
    }
    // The length trailer is taken before padding because the padding updates below advance count.
    byte[] tail = wordsToBytes(this.count);
    
    int index = this.count[0] >>> 3 & 0x3F;
    // Padding brings the byte count to 56 modulo 64, leaving room for the 8-byte length: index 36
    // gives 20 pad bytes, ending the block at 64, and index 60 gives 60, ending the next block at
    // 128.
    int padlen = index < 56 ? 56 - index : 120 - index;
    byte[] pad = new byte[padlen];
    // The first pad byte has only its top bit set; the rest stay zero.
    pad[0] = Byte.MIN_VALUE;
    for (int i = 1; i < padlen; i++) {
      pad[i] = 0;
    }
    // The trailer finishes a block exactly, so every byte has been through processBlock and state
    // holds the final value.
    update(pad, 0, pad.length);
    update(tail, 0, tail.length);
    
    this.result = wordsToBytes(this.state);
    
    return this.result;
  }
  
  /**
   * MD5 compression of one 64-byte block: 64 steps in four rounds of sixteen, each round with its
   * own boolean function, message-word order and rotation amounts, and each step with its own
   * additive constant.
   */
  private void processBlock(byte[] block)
  {
    int a = this.state[0];
    int b = this.state[1];
    int c = this.state[2];
    int d = this.state[3];
    // Sixteen little-endian message words x[0..15].
    int[] x = bytesToWords(block);
    
    // round 1
    a += ((b & c | (b ^ 0xFFFFFFFF) & d) + x[0] + -680876936);a = (a << 7 | a >>> 32 - 7) + b;
    d += ((a & b | (a ^ 0xFFFFFFFF) & c) + x[1] + -389564586);d = (d << 12 | d >>> 32 - 12) + a;
    c += ((d & a | (d ^ 0xFFFFFFFF) & b) + x[2] + 606105819);c = (c << 17 | c >>> 32 - 17) + d;
    b += ((c & d | (c ^ 0xFFFFFFFF) & a) + x[3] + -1044525330);b = (b << 22 | b >>> 32 - 22) + c;
    a += ((b & c | (b ^ 0xFFFFFFFF) & d) + x[4] + -176418897);a = (a << 7 | a >>> 32 - 7) + b;
    d += ((a & b | (a ^ 0xFFFFFFFF) & c) + x[5] + 1200080426);d = (d << 12 | d >>> 32 - 12) + a;
    c += ((d & a | (d ^ 0xFFFFFFFF) & b) + x[6] + -1473231341);c = (c << 17 | c >>> 32 - 17) + d;
    b += ((c & d | (c ^ 0xFFFFFFFF) & a) + x[7] + -45705983);b = (b << 22 | b >>> 32 - 22) + c;
    a += ((b & c | (b ^ 0xFFFFFFFF) & d) + x[8] + 1770035416);a = (a << 7 | a >>> 32 - 7) + b;
    d += ((a & b | (a ^ 0xFFFFFFFF) & c) + x[9] + -1958414417);d = (d << 12 | d >>> 32 - 12) + a;
    c += ((d & a | (d ^ 0xFFFFFFFF) & b) + x[10] + -42063);c = (c << 17 | c >>> 32 - 17) + d;
    b += ((c & d | (c ^ 0xFFFFFFFF) & a) + x[11] + -1990404162);b = (b << 22 | b >>> 32 - 22) + c;
    a += ((b & c | (b ^ 0xFFFFFFFF) & d) + x[12] + 1804603682);a = (a << 7 | a >>> 32 - 7) + b;
    d += ((a & b | (a ^ 0xFFFFFFFF) & c) + x[13] + -40341101);d = (d << 12 | d >>> 32 - 12) + a;
    c += ((d & a | (d ^ 0xFFFFFFFF) & b) + x[14] + -1502002290);c = (c << 17 | c >>> 32 - 17) + d;
    b += ((c & d | (c ^ 0xFFFFFFFF) & a) + x[15] + 1236535329);b = (b << 22 | b >>> 32 - 22) + c;
    // round 2
    a += ((b & d | c & (d ^ 0xFFFFFFFF)) + x[1] + -165796510);a = (a << 5 | a >>> 32 - 5) + b;
    d += ((a & c | b & (c ^ 0xFFFFFFFF)) + x[6] + -1069501632);d = (d << 9 | d >>> 32 - 9) + a;
    c += ((d & b | a & (b ^ 0xFFFFFFFF)) + x[11] + 643717713);c = (c << 14 | c >>> 32 - 14) + d;
    b += ((c & a | d & (a ^ 0xFFFFFFFF)) + x[0] + -373897302);b = (b << 20 | b >>> 32 - 20) + c;
    a += ((b & d | c & (d ^ 0xFFFFFFFF)) + x[5] + -701558691);a = (a << 5 | a >>> 32 - 5) + b;
    d += ((a & c | b & (c ^ 0xFFFFFFFF)) + x[10] + 38016083);d = (d << 9 | d >>> 32 - 9) + a;
    c += ((d & b | a & (b ^ 0xFFFFFFFF)) + x[15] + -660478335);c = (c << 14 | c >>> 32 - 14) + d;
    b += ((c & a | d & (a ^ 0xFFFFFFFF)) + x[4] + -405537848);b = (b << 20 | b >>> 32 - 20) + c;
    a += ((b & d | c & (d ^ 0xFFFFFFFF)) + x[9] + 568446438);a = (a << 5 | a >>> 32 - 5) + b;
    d += ((a & c | b & (c ^ 0xFFFFFFFF)) + x[14] + -1019803690);d = (d << 9 | d >>> 32 - 9) + a;
    c += ((d & b | a & (b ^ 0xFFFFFFFF)) + x[3] + -187363961);c = (c << 14 | c >>> 32 - 14) + d;
    b += ((c & a | d & (a ^ 0xFFFFFFFF)) + x[8] + 1163531501);b = (b << 20 | b >>> 32 - 20) + c;
    a += ((b & d | c & (d ^ 0xFFFFFFFF)) + x[13] + -1444681467);a = (a << 5 | a >>> 32 - 5) + b;
    d += ((a & c | b & (c ^ 0xFFFFFFFF)) + x[2] + -51403784);d = (d << 9 | d >>> 32 - 9) + a;
    c += ((d & b | a & (b ^ 0xFFFFFFFF)) + x[7] + 1735328473);c = (c << 14 | c >>> 32 - 14) + d;
    b += ((c & a | d & (a ^ 0xFFFFFFFF)) + x[12] + -1926607734);b = (b << 20 | b >>> 32 - 20) + c;
    // round 3
    a += ((b ^ c ^ d) + x[5] + -378558);a = (a << 4 | a >>> 32 - 4) + b;
    d += ((a ^ b ^ c) + x[8] + -2022574463);d = (d << 11 | d >>> 32 - 11) + a;
    c += ((d ^ a ^ b) + x[11] + 1839030562);c = (c << 16 | c >>> 32 - 16) + d;
    b += ((c ^ d ^ a) + x[14] + -35309556);b = (b << 23 | b >>> 32 - 23) + c;
    a += ((b ^ c ^ d) + x[1] + -1530992060);a = (a << 4 | a >>> 32 - 4) + b;
    d += ((a ^ b ^ c) + x[4] + 1272893353);d = (d << 11 | d >>> 32 - 11) + a;
    c += ((d ^ a ^ b) + x[7] + -155497632);c = (c << 16 | c >>> 32 - 16) + d;
    b += ((c ^ d ^ a) + x[10] + -1094730640);b = (b << 23 | b >>> 32 - 23) + c;
    a += ((b ^ c ^ d) + x[13] + 681279174);a = (a << 4 | a >>> 32 - 4) + b;
    d += ((a ^ b ^ c) + x[0] + -358537222);d = (d << 11 | d >>> 32 - 11) + a;
    c += ((d ^ a ^ b) + x[3] + -722521979);c = (c << 16 | c >>> 32 - 16) + d;
    b += ((c ^ d ^ a) + x[6] + 76029189);b = (b << 23 | b >>> 32 - 23) + c;
    a += ((b ^ c ^ d) + x[9] + -640364487);a = (a << 4 | a >>> 32 - 4) + b;
    d += ((a ^ b ^ c) + x[12] + -421815835);d = (d << 11 | d >>> 32 - 11) + a;
    c += ((d ^ a ^ b) + x[15] + 530742520);c = (c << 16 | c >>> 32 - 16) + d;
    b += ((c ^ d ^ a) + x[2] + -995338651);b = (b << 23 | b >>> 32 - 23) + c;
    // round 4
    a += ((c ^ (b | d ^ 0xFFFFFFFF)) + x[0] + -198630844);a = (a << 6 | a >>> 32 - 6) + b;
    d += ((b ^ (a | c ^ 0xFFFFFFFF)) + x[7] + 1126891415);d = (d << 10 | d >>> 32 - 10) + a;
    c += ((a ^ (d | b ^ 0xFFFFFFFF)) + x[14] + -1416354905);c = (c << 15 | c >>> 32 - 15) + d;
    b += ((d ^ (c | a ^ 0xFFFFFFFF)) + x[5] + -57434055);b = (b << 21 | b >>> 32 - 21) + c;
    a += ((c ^ (b | d ^ 0xFFFFFFFF)) + x[12] + 1700485571);a = (a << 6 | a >>> 32 - 6) + b;
    d += ((b ^ (a | c ^ 0xFFFFFFFF)) + x[3] + -1894986606);d = (d << 10 | d >>> 32 - 10) + a;
    c += ((a ^ (d | b ^ 0xFFFFFFFF)) + x[10] + -1051523);c = (c << 15 | c >>> 32 - 15) + d;
    b += ((d ^ (c | a ^ 0xFFFFFFFF)) + x[1] + -2054922799);b = (b << 21 | b >>> 32 - 21) + c;
    a += ((c ^ (b | d ^ 0xFFFFFFFF)) + x[8] + 1873313359);a = (a << 6 | a >>> 32 - 6) + b;
    d += ((b ^ (a | c ^ 0xFFFFFFFF)) + x[15] + -30611744);d = (d << 10 | d >>> 32 - 10) + a;
    c += ((a ^ (d | b ^ 0xFFFFFFFF)) + x[6] + -1560198380);c = (c << 15 | c >>> 32 - 15) + d;
    b += ((d ^ (c | a ^ 0xFFFFFFFF)) + x[13] + 1309151649);b = (b << 21 | b >>> 32 - 21) + c;
    a += ((c ^ (b | d ^ 0xFFFFFFFF)) + x[4] + -145523070);a = (a << 6 | a >>> 32 - 6) + b;
    d += ((b ^ (a | c ^ 0xFFFFFFFF)) + x[11] + -1120210379);d = (d << 10 | d >>> 32 - 10) + a;
    c += ((a ^ (d | b ^ 0xFFFFFFFF)) + x[2] + 718787259);c = (c << 15 | c >>> 32 - 15) + d;
    b += ((d ^ (c | a ^ 0xFFFFFFFF)) + x[9] + -343485551);b = (b << 21 | b >>> 32 - 21) + c;
    
    // Adding into state rather than replacing it makes each block depend on all earlier blocks;
    // int overflow wraps modulo 2^32 as MD5 needs.
    this.state[0] += a;
    this.state[1] += b;
    this.state[2] += c;
    this.state[3] += d;
  }
  
  // little-endian word to byte conversion
  private byte[] wordsToBytes(int[] words)
  {
    // Lowest byte first, four bytes per word: the two count words give the 8-byte trailer and the
    // four state words give the 16-byte digest.
    byte[] bytes = new byte[words.length * 4];
    int j = 0;
    for (int i = 0; i < words.length; i++)
    {
      bytes[j++] = ((byte)words[i]);
      bytes[j++] = ((byte)(words[i] >>> 8));
      bytes[j++] = ((byte)(words[i] >>> 16));
      bytes[j++] = ((byte)(words[i] >>> 24));
    }
    return bytes;
  }
  
  // little-endian byte to word conversion
  private int[] bytesToWords(byte[] bytes)
  {
    // Bytes past a multiple of 4 are ignored; processBlock always passes 64 bytes, giving 16
    // words.
    int[] words = new int[bytes.length / 4];
    int j = 0;
    for (int i = 0; i < words.length; i++) {
      // & 0xFF stops a negative byte's sign extension from setting higher bits.
      words[i] = ((bytes[(j++)] & 0xFF) << 0 | (bytes[(j++)] & 0xFF) << 8 | (bytes[(j++)] & 0xFF) << 16 | (bytes[(j++)] & 0xFF) << 24);
    }
    return words;
  }
}
