/*
 * Builds a not-exist template element from a parsed tag. The constructor resolves which accepted
 * spelling the tag used and reads its attributes into the inherited attribute, action and item
 * fields. It then fixes the compared value to the text null.
 */
package FenreRo;

import java.util.Enumeration;

class NotExistElement extends TemplateElement
{
  /**
   * These are the tag spellings this element accepts; the resolved one is quoted in every error
   * message and returned by getElementName.
   */
  static final ElementNames 
  	NOT_EXIST_NAMES = new ElementNames ("notexist", "rsb:notexist", "api:notexist", "arc:notexist", "notexists", "null");
  private String elementName = null;
 
  public NotExistElement (Tag rsTag) throws TemplateException
  {
    tag = rsTag;
    elementName = NOT_EXIST_NAMES.resolve (rsTag);
    Enumeration attributeEnum;
    valueExpression = null;
    attributeEnum = tag.attributes.elements ();
    while (attributeEnum.hasMoreElements ())
    {
      final TagAttribute rsAtt = (TagAttribute)attributeEnum.nextElement ();
      String attrName = rsAtt.getName ();
      String attrValue = rsAtt.getValue ();
      // Attribute names match case-insensitively; any name other than attr, action or item throws,
      // so one misspelled attribute rejects the whole tag.
      if (attrName.equalsIgnoreCase ("attr"))
      {
        attribute = new AttributeExpression (attrValue, tag);
      }
      else if (attrName.equalsIgnoreCase ("action"))
      {
      	action = attrValue;
      }
      else if (attrName.equalsIgnoreCase ("item"))
      {
        item = new AttributeExpression (attrValue, tag);
      }
      else 
      {
        throw new TemplateException (elementName, "Unknown attribute " + attrName + ".", tag);
      }
    }
    value = "null";
    // Either attr or item is enough; a tag with neither is rejected.
    if (attribute == null && item == null)
      throw new TemplateException (elementName, "Attribute 'attr' must be specified for " + elementName + ".", tag);
  }
  
  @Override
  public String getElementName () {
    return elementName;
  }
}
