package FenreRo;

public enum ValueType
{
  /**
   * Otherwise unidentified
   */
  UNKNOWN,
  /**
   * Null value
   */
  NULL,
  /**
   * Textual string data
   */
  STRING,
  /**
   * True or false
   */
  BOOLEAN,
  /**
   * Any numeric value
   */
  NUMBER,
  /**
   * Date and time
   */
  DATETIME,
  /**
   * Binary data
   */
  BINARY
}
