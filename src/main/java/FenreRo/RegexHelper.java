package FenreRo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression support that maps option flags onto java.util.regex.Pattern flags.
 *
 */
class RegexHelper
{
  private int flags = 0;
  private Pattern pattern = null;

  /**
   * Compiles the regular expression without options.
   * @param regex - The regular expression to compile
   *
   */
  public RegexHelper(String regex)
  {
    this(regex, 0);
  }

  /**
   * Compiles the regular expression with the given options.
   * @param regex - The regular expression to compile
   * @param options - option bits: 1 dot matches all, otherwise 2 multiline; 4 ignore case
   *
   */
  public RegexHelper(String regex, int options)
  {
    this.flags = 0;
    if((options & 1) == 1)
    {
      this.flags |= Pattern.DOTALL;
    }          
    else if((options & 2) == 2)
    {
      this.flags |= Pattern.MULTILINE;
    }
    
    if((options & 4) == 4)
      {
        this.flags |= Pattern.CASE_INSENSITIVE;
      }
    
    this.pattern = Pattern.compile(regex, this.flags);
  }
  
  /**
   * Determines whether the specified input string is matched by the regular expression
   * @param input - String to search for a match.
   *
   * @return boolean - true if there is a match; otherwise false.
   */
  public boolean matches(String input) 
  {
     return this.pattern.matcher(input).matches();
  }
  /**
   * Matcher - An engine that performs match operations on a text string
   */
  public RegexMatch matcher(String input) 
  {
    Matcher matcher = this.pattern.matcher(input);
    return new RegexMatch(input, matcher);
  }
  
  /**
   * Replaces the match of the value expression in the specified input string
   * with the specified replacement string.
   * @param input String to search to perform the replace on
   * @param value String to replace
   * @param replaceWith  The string to replace value
   * @return  A new string that is equivalent to input, except that value
   * has been replaced with replaceWith; input itself if there is no match.
   */
  public static String replaceFirst(String input, String value, String replaceWith) 
  {
    RegexHelper regex = new RegexHelper(value);
    RegexMatch matcher = regex.matcher(input);
    if (matcher.find())
    {
      return matcher.replace(replaceWith);
    }
    return input;
  }
}
