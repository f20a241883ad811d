/*
 * Sets 384-bit output and extraBits 104 on the shared base before resetting; clone copies state
 * into a fresh instance through copyTo.
 */
package FenreRo;

public class Sha384Digest
  extends Sha512DigestBase
{
  public Sha384Digest()
  {
    this.digestBits = 384;
    this.extraBits = 104;
    reset();
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    Sha384Digest result = new Sha384Digest();
    copyTo(result);
    
    return result;
  }
}
