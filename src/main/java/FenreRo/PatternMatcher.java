package FenreRo;

import java.util.regex.Pattern;

/**
 * Compiles a regular expression using option bits and creates scanners over text.
 */
class PatternMatcher 
{
  private int flags = 0;
  private Pattern pattern= null;

  public PatternMatcher(String regex)
  {
	 this(regex, 0);
  }

  public PatternMatcher(String regex, int options)
  {
	  flags = 0;
	  if ((options & 1) == 1) //dot-all
		 flags |= Pattern.DOTALL;
	  else if ((options & 2) == 2) //multiline
		 flags |= Pattern.MULTILINE;
			  
	  if ((options & 4) == 4)//case insensitive matching
		 flags |= Pattern.CASE_INSENSITIVE;
			  
	  pattern = Pattern.compile(regex, flags); 
  }

  public RegexScanner matcher(String text)
  {
	  return new RegexScanner(text, pattern.matcher(text));
  }
}
