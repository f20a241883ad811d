/*
 * Splits a property path such as a.b['c'].d into the tokens a, b, c, d and hands them out one at a
 * time. setPath must be called before nextToken or hasMoreTokens yield anything, and each call
 * restarts iteration.
 */
package FenreRo;

import java.util.Vector;

class PathTokenizer {

 /**
  * Stays null until setPath, so nextToken returns null and hasMoreTokens false.
  */
 private Vector<String> tokens = null;
 private int index = 0;

 public void setPath(String path) {
  tokens = tokenize(path);
  index = 0;
 }

 public String nextToken() {
  if (tokens != null && hasMoreTokens()) {
   return tokens.get(index++);
  }

  return null;
 }

 public boolean hasMoreTokens() {
  return (tokens != null && index < tokens.size());
 }

 /**
  * "$x" and "a['b']" count as paths; "/x", "a..b", "a./b" and names without an inner dot do not.
  */
 public static boolean isPathExpression(String propertyName) {
  if (StringUtil.isEmpty(propertyName))
   return false;

  if (propertyName.charAt(0) == '$')
   return true;

  if (propertyName.charAt(0) == '/')
   return false;

  if (propertyName.indexOf("['") >= 0 && propertyName.indexOf("']") > 0)
   return true;

  int index = propertyName.indexOf('.');
  if (index > 0 && propertyName.length() > index + 1) {
   if (propertyName.charAt(index + 1) == '.' || propertyName.charAt(index + 1) == '/')
    return false;

   return true;
  }

  return false;
 }

 private static Vector<String> tokenize(String propertyName) {
  Vector tokens = new Vector();
  int beginIndex = 0;
  int length = propertyName.length();
  char lastChar = '0';
  char currentChar;

  if (length <= 0)
   return tokens;

  for (int i = 0; i < length; i++) {
   currentChar = propertyName.charAt(i);

   switch (currentChar) {
    // Moving i to the closing quote keeps dots and brackets inside quotes from splitting; an
    // unmatched quote leaves i unchanged.
    case '\'':
     // skip to the closing quote
     for (int j = i + 1; j < length; j++) {
      if (propertyName.charAt(j) == '\'') {
       i = j;
       break;
      }
     }
     break;
    case '[':
     if (i - beginIndex > 0) {
      tokens.add(StringUtil.substring(propertyName, beginIndex, i));
     }
     beginIndex = i;
     break;
    case ']':
     // A quoted key drops its bracket and quote on each side, so ['c'] yields c, while [0] keeps
     // its brackets.
     if (lastChar == '\'') {
      tokens.add(StringUtil.substring(propertyName, beginIndex + 2, i - 1));
     } else {
      tokens.add(StringUtil.substring(propertyName, beginIndex, i + 1));
     }
     beginIndex = i + 1;
     break;
    case '.':
     // Doubled dots emit "..", so a..b gives a, .., b.
     if (lastChar == '.') {
      tokens.add("..");
     } else if (i - beginIndex > 0) {
      tokens.add(StringUtil.substring(propertyName, beginIndex, i));
     }
     beginIndex = i + 1;
     break;
   }

   lastChar = currentChar;
  }

  if (beginIndex < length) {
   tokens.add(StringUtil.substring(propertyName, beginIndex));
  }

  return tokens;
 }

}
