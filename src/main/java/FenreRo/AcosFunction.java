package FenreRo;

/**
 * Derives the arc cosine, in radians, of a numeric expression.
 */
public class AcosFunction extends FunctionBase implements ScriptFunction
{
  /**
   * Derives the arc cosine, in radians, of a numeric expression.
   * @param parameters - parameter from the script function
   * @return Value as a string or null if out of range
   * @throws DialectException if the parameter count is wrong
   */
  @Override
  public String evaluate(String[] parameters) throws DialectException
  {
    if(parameters.length != 1)
    {
      throw FunctionErrors.create("ACOS", "You must set one parameter.", new Object[0]);
    }
    
    float[] values = new float[1];
    if(!NumberParser.tryParseFloat(parameters[0], values))
    {
      NumberParser.reportInvalidNumber("ACOS", parameters[0]);
    }
    
    // Inputs outside [-1, 1] return null instead of the NaN that Math.acos would give.
    if ((values[0] < -1) || (values[0] > 1))
    {
       return null;
    }
        
    // The double result is converted by concatenation, e.g. 0.5 gives "1.0471975511965979".
    return Math.acos(values[0])+"";
  }
}
