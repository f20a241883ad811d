/*
 * Wraps a Matcher over the given text and tracks the bounds of the current match and the end of
 * the previous one. Construction and reset both run the first find, so isMatched tells whether any
 * match exists, and advance moves to the next match.
 */
package FenreRo;

import java.util.regex.Matcher;

class RegexScanner {
    public RegexScanner(String input, Matcher matcher) {
	text = input;
	m = matcher;
	reset();
    }
    
    private Matcher m = null;
    private int matchStart = 0;
    private int matchEnd = 0;
    private int previousEnd = 0;
    private boolean matched = false;
    private String text = "";
    
    public boolean isMatched() {
	return matched;
    }
    
    public boolean advance() {
	boolean found = false;
	if (m != null) {
	    if (found = m.find()) {
		previousEnd = matchEnd;
		matchStart = m.start();
		matchEnd = m.end();
	    }
	}
	return found;
    }
    
    public String group(int i) {
	return m.group(i);
    }
    
    public void reset() {
	if (m != null) {
	    m.reset();
	}
	matchStart = matchEnd = previousEnd = 0;
	matched = advance();
    }
}
